/*
 * Backs a ListView of recent activity entries, each showing a visit time, a terminal ID and an
 * icon. The icon is picked by the activity name. Green variants are used when the entry's terminal
 * ID matches this device's MAC ID, ignoring case, and red variants otherwise. Every row is
 * disabled, so the list is display-only.
 */
package com.norriria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norriria.models.Recent;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;

public class RecentActivityAdapter extends BaseAdapter{

    ArrayList<Recent> list_recent;
    Context ctxt;
    String macID;

    LayoutInflater inflater;
    public RecentActivityAdapter(ArrayList<Recent> recentlist, Context context,String macID) {
        list_recent = recentlist;
        this.macID = macID;
        ctxt = context;
        inflater = (LayoutInflater) ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes all rows unselectable and unclickable.
        return false;
    }

    @Override
    public int getCount() {
        return list_recent.size();
    }

    @Override
    public Object getItem(int position) {
        return list_recent.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since entries have no stable key here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call instead of reusing convertView. With a null root,
        // layout params from the XML root are not applied.
        View vi = inflater.inflate(R.layout.template_recent_activity, null);
        TextView txtvwDate = vi.findViewById(R.id.visitTime);
        TextView txtvwTID = vi.findViewById(R.id.recentTID);
        ImageView imgvwLogo = vi.findViewById(R.id.imvw_activity);
        String txtTID = list_recent.get(position).getTerminalID();
        String visitedTime = list_recent.get(position).getVisitedTime();
        // Only the first 19 characters of the visit time are kept; for example, a 23-character
        // value loses its last 4. Shorter values are shown whole.
        visitedTime = visitedTime.length() > 19 ? visitedTime.substring(0, 19) : visitedTime;
        txtvwDate.setText(visitedTime);
        txtvwTID.setText(txtTID);
        String activity = list_recent.get(position).getActivityName();
        // The MAC ID given to the constructor must be non-null. A matching terminal ID marks the
        // entry as coming from this device.
        if (!macID.equalsIgnoreCase(txtTID)) {
            // Activity names are matched exactly and case-sensitively; a String switch also
            // requires a non-null name.
            switch (activity) {
                case "News":
                    imgvwLogo.setBackgroundResource(R.drawable.ic_news_red);
                    break;
                // "IMPS receivers" and "Forgot PIN" use the same drawable in both branches, so
                // their icons do not change with the device match.
                case "IMPS receivers":
                    imgvwLogo.setBackgroundResource(R.drawable.ic_beneficiary);
                    break;
                case "Fund Transfer":
                    imgvwLogo.setBackgroundResource(R.drawable.ic_fundtransfer_red);
                    break;
                case "Change PIN":
                    imgvwLogo.setBackgroundResource(R.drawable.ic_changepin_red);
                    break;
                case "Forgot PIN":
                    imgvwLogo.setBackgroundResource(R.drawable.ic_forgotpin);
                    break;
                case "PIN validation":
                    imgvwLogo.setBackgroundResource(R.drawable.ic_pinvalidation_red);
                    break;
                case "Mobile Recharge":
                    imgvwLogo.setBackgroundResource(R.drawable.ic_recharge_red);
                    break;
                case "Payment OTP":
                    imgvwLogo.setBackgroundResource(R.drawable.ic_otp_red);
                    break;
                // Any unknown activity name gets the red generic icon.
                default:
                    imgvwLogo.setBackgroundResource(R.drawable.ic_others_red);
                    break;
            }
        } else {
            switch (activity) {
                case "News":
                    imgvwLogo.setBackgroundResource(R.drawable.ic_news_green);
                    break;
                case "IMPS receivers":
                    imgvwLogo.setBackgroundResource(R.drawable.ic_beneficiary);
                    break;
                case "Fund Transfer":
                    imgvwLogo.setBackgroundResource(R.drawable.ic_fundtransfer_green);
                    break;
                case "Change PIN":
                    imgvwLogo.setBackgroundResource(R.drawable.ic_changepin_green);
                    break;
                case "Forgot PIN":
                    imgvwLogo.setBackgroundResource(R.drawable.ic_forgotpin);
                    break;
                case "PIN validation":
                    imgvwLogo.setBackgroundResource(R.drawable.ic_pinvalidation_green);
                    break;
                case "Mobile Recharge":
                    imgvwLogo.setBackgroundResource(R.drawable.ic_recharge_green);
                    break;
                case "Payment OTP":
                    imgvwLogo.setBackgroundResource(R.drawable.ic_otp_green);
                    break;
                // Unknown names on this device get the green generic icon.
                default:
                    imgvwLogo.setBackgroundResource(R.drawable.ic_others_green);
                    break;
            }
        }
        return vi;
    }
}
