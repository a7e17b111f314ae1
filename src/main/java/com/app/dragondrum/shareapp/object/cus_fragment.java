/*
 * Base fragment with two overridable hooks. By default getTagName returns a single space, which
 * act_base_search uses as the fragment tag, and onReceiveResult does nothing.
 */
package com.app.dragondrum.shareapp.object;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class cus_fragment extends Fragment{

    public String getTagName(){
        return " ";
    }

    public void onReceiveResult(int RequestCode, Bundle data){
        return;
    }
}
