/*
 * Shows one list of recharge plans. newInstance packs a JSON array, as text, and a submit listener
 * into the fragment arguments. onCreate parses them back, and onCreateView binds the array to a
 * vertical RecyclerView through PlanSettingAdapter. The listener goes to the adapter unchanged, so
 * row selections reach whoever created the fragment. A "no plans" label is shown when the array
 * has no entries.
 */
package com.norriria.recharge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talreria.mybank.bankpassbook.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllPurposeFragment extends Fragment {

    private JSONArray jsonArray;
    private PlanSettingAdapter mAdapter;
    private JSONObject jsonObject;
    private RecyclerViewSubmitListener mRecyclerViewSubmitListener;
    private RecyclerView plans_recycler;
    private TextView txt_no_plans;

  private  String resultarray;
    private View view;


    /**
     * The array travels as its string form under "object" because a Bundle can't hold a JSONArray,
     * and the listener must be Parcelable for putParcelable.
     */
    public static final AllPurposeFragment newInstance(JSONArray jsonArray, RecyclerViewSubmitListener recyclerViewSubmitListener) {
        AllPurposeFragment f = new AllPurposeFragment();
        Bundle bundle = new Bundle(2);
        bundle.putString("object", jsonArray.toString());
        bundle.putParcelable("mRecyclerViewSubmitListener", recyclerViewSubmitListener);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reading the arguments here relies on the fragment having been built through newInstance,
        // which is what sets them.
        resultarray  = getArguments().getString("object");
        try {
            jsonArray = new JSONArray(resultarray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mRecyclerViewSubmitListener = getArguments().getParcelable("mRecyclerViewSubmitListener");

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_one,container,false);
        plans_recycler=view.findViewById(R.id.plans_recycler);
        txt_no_plans=view.findViewById(R.id.txt_no_plans);

        // With zero plans the label is shown, yet the adapter is still attached, so an empty list
        // sits under it.
        if (jsonArray.length()==0)
        {
            txt_no_plans.setVisibility(View.VISIBLE);
        }
        else
        {
            txt_no_plans.setVisibility(View.GONE);
        }



        mAdapter = new PlanSettingAdapter(getActivity(), jsonArray, mRecyclerViewSubmitListener);
        plans_recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        plans_recycler.setAdapter(mAdapter);


        return view;

    }
}
