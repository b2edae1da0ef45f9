package vn.alleren.ioffice.ui.fragments;

import org.json.JSONException;
import org.json.JSONObject;

import vn.alleren.ioffice.App;

/**
 * The same form as Fragment_CT_DK_DonVi, for a personal schedule: its owner is the user.
 */
public class Fragment_CT_DK_CaNhan extends Fragment_CT_DK_DonVi {
    @Override
    protected void putOwner(JSONObject params) throws JSONException {
        params.put("owner", new JSONObject().put("id", App.getInstance().dataManager.curUser.getId()));
    }
}
