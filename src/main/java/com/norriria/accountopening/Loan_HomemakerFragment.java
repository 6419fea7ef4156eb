/*
 * Loan form fragment for the homemaker layout. It picks the purpose choices from the loan type and
 * limits the amount field to a signed decimal with up to ten whole and two fractional digits. It
 * also offers branch suggestions through AutocompleteAdapter. The loan type travels in the
 * arguments bundle under type, so onCreate restores it even when the system recreates the fragment
 * through the empty constructor. onCreateView then relies on it in setPurpose.
 */
package com.norriria.accountopening;

import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.norriria.adapters.AutocompleteAdapter;
import com.talreria.mybank.bankpassbook.R;

/**
 * Use the {@link Loan_HomemakerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Loan_HomemakerFragment extends Fragment {

    String type;
    Spinner spinner_purpose;
    /**
     * Assigned only in onCreateView, so it is null until the view has been created.
     */
    public AutoCompleteTextView autoCompletebranch;


    /**
     * onButtonPressed calls it only when it is non-null.
     */
    private OnFragmentInteractionListener mListener;

    /** The system re-creates the fragment with this constructor, and type from its arguments. */
    public Loan_HomemakerFragment() {
    }

    /**
     * Stores type both in the field and in the arguments; onCreate reads it back from the
     * arguments.
     */
    public Loan_HomemakerFragment(String type) {
this.type=type;
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }

    public static Loan_HomemakerFragment newInstance(String type) {
        Loan_HomemakerFragment fragment = new Loan_HomemakerFragment(type);

        return fragment;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments, as set by the type constructor and newInstance; the value read here
        // is what setPurpose switches on.
        type = getArguments().getString("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_loan__homemaker, container, false);
        spinner_purpose = (Spinner)view. findViewById(R.id.spinpurpose5);
        // Must come after the spinner lookup, since setPurpose sets its adapter on
        // spinner_purpose.
        setPurpose();

        EditText loan_amount = view.findViewById(R.id.amount5);
        loan_amount.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Deletions, where end equals start, are always allowed; only inserted
                        // text is checked.
                        if (end > start) {
                            String destTxt = dest.toString();
                            // Builds the text as it would read after the edit by splicing the new
                            // characters between the kept parts of the old text.
                            String resultingTxt = destTxt.substring(0, dstart) +
                                    source.subSequence(start, end) +
                                    destTxt.substring(dend);
                            // Accepts an optional minus, up to 10 digits, then optionally a dot
                            // and up to 2 digits. Typing 6 after 1234.5 gives 1234.56, which is
                            // kept; a further 7 gives 1234.567, which fails, and the empty return
                            // drops it.
                            if (!resultingTxt.matches("^\\-?(\\d{0,10}|\\d{0,10}\\.\\d{0,2})$")) {
                                return "";
                            }
                        }
                        // Null keeps the inserted characters unchanged.
                        return null;
                    }
                }
        });

        autoCompletebranch=view.findViewById(R.id.Pref_branch_ln5);
        AutocompleteAdapter adapter = new AutocompleteAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line);
        autoCompletebranch.setAdapter(adapter);
        autoCompletebranch.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String str = adapter.getItem(position);
                autoCompletebranch.setText(str);
                // Puts the cursor after the chosen branch name.
                autoCompletebranch.setSelection(str.length());

            }
        });

        return  view;
    }


    void setPurpose() {

        ArrayAdapter purpose_list=null;
        // type must not be null, because a switch on a null String throws NullPointerException.
        // Any unlisted type, for example a misspelled one, falls through to the general
        // loanpurpose list.
        switch (type) {
            case "Vehicle Loan":
                purpose_list = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.purposeVehicleLoan));


                break;
            case "Educational Loan":
                purpose_list = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.purposeEducationalLoan));


                break;
            case "Housing Loan":
                purpose_list = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.purposeHousingLoan));


                break;
            case "Personal Loan":
                purpose_list = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.purposePersonalLoan));


                break;
            case "Other Loan":
                purpose_list = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.purposeOtherLoan));


                break;
            default:
                purpose_list = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.loanpurpose));

                break;
        }
        spinner_purpose.setAdapter(purpose_list);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
