package com.norriria.recharge;

import android.os.Parcelable;

/**
 * Called when a recharge plan is picked, with the plan's row position and amount. It travels to
 * the plan list fragments inside their arguments, hence Parcelable; it has no CREATOR, so it
 * cannot be read back from saved state.
 */
public interface RecyclerViewSubmitListener extends Parcelable {
    void onSubmit(int position, String amount);
}
