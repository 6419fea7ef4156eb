/*
 * Inflates a loan form and fills its purpose spinner from a string array chosen by the loan type
 * given at creation. The type travels in the arguments Bundle, so onCreate restores it when the
 * system re-creates the fragment with the empty constructor. The spinner is bound before
 * setPurpose runs, because that method sets its adapter. The amount field only accepts a signed
 * decimal with at most ten integer and two fraction digits, and the branch field offers
 * autocomplete suggestions.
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

public class Loan_SelfemployeeFragment extends Fragment {

    String type;
    Spinner spinner_purpose;

    /** The system re-creates the fragment with this constructor, and type from its arguments. */
    public Loan_SelfemployeeFragment() {
    }

    /**
     * Puts the type into the arguments under "type" as well as the field, so onCreate can read it
     * after re-creation.
     */
    public Loan_SelfemployeeFragment(String type1) {
        this.type = type1;
        Bundle args = new Bundle();
        args.putString("type", type1);
        setArguments(args);
    }

    public static Loan_SelfemployeeFragment newInstance(String str) {
        return new Loan_SelfemployeeFragment(str);
    }

    public AutoCompleteTextView autoCompletebranch;

    public void onButtonPressed(Uri uri) {
        if (this.mListener != null) {
            this.mListener.onFragmentInteraction(uri);
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        type = getArguments().getString("type");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_loan__selfemployee, container, false);
        // Has to be found before setPurpose, which calls setAdapter on it.
        spinner_purpose = inflate.findViewById(R.id.spinpurpose2);
        setPurpose();
        ((EditText) inflate.findViewById(R.id.amount2)).setFilters(new InputFilter[]{(new InputFilter() {
            // Checks the text the field would have after the edit. It returns "" to reject the
            // inserted characters when that text fails the pattern, and null to accept the edit
            // unchanged.
            @Override

            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // For deletions end equals start, so the pattern is not checked and removal always
                // goes through.
                if (end > start) {
                    String destTxt = dest.toString();
                    // Example: inserting "7" at the end of "9999999999" gives eleven digits and is
                    // rejected. Inserting "." gives "9999999999." and is accepted.
                    String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);
                    // Accepts an optional "-", then up to ten digits, with an optional point and
                    // up to two digits after it; the empty string also matches.
                    if (!resultingTxt.matches("^\\-?(\\d{0,10}|\\d{0,10}\\.\\d{0,2})$")) {
                        return "";
                    }
                }
                return null;
            }

        })});
        autoCompletebranch = inflate.findViewById(R.id.Pref_branch_ln2);
        final AutocompleteAdapter adapter = new AutocompleteAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line);
        autoCompletebranch.setAdapter(adapter);
        autoCompletebranch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen suggestion replaces the field text, and the cursor moves to its end.
                String s = adapter.getItem(position);
                autoCompletebranch.setText(s);
                autoCompletebranch.setSelection(s.length());
            }
        });
        return inflate;

    }

    void setPurpose() {
        ArrayAdapter<String> selectpurpose;
        String str = this.type;
        switch (str) {
            case "Vehicle Loan":
                selectpurpose = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.purposeVehicleLoan));
                break;
            case "Educational Loan":
                selectpurpose = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.purposeEducationalLoan));
                break;
            case "Housing Loan":
                selectpurpose = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.purposeHousingLoan));
                break;
            case "Other Loan":
                selectpurpose = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.purposeOtherLoan));
                break;
            case "Personal Loan":
                selectpurpose = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.purposePersonalLoan));
                break;
            // Types not matching one of the five names above exactly, including case, get the
            // general purpose list.
            default:
                selectpurpose = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.loanpurpose));
                break;
        }

        spinner_purpose.setAdapter(selectpurpose);
    }

    private OnFragmentInteractionListener mListener;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
