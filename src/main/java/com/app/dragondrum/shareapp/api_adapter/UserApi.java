/*
 * Wraps the user endpoints, such as tracking, profile, password, phone and email changes, bank
 * info, comments, search and push key registration. Each method builds a HashMap body and passes
 * it to ApiAdapter. Calls that expect a result use postJson with a response class or null. Calls
 * that only signal success use post, which takes no class. Most methods take a caller's methodId.
 * trackUser and isTracked instead always send the fixed ids 3 and 2.
 */
package com.app.dragondrum.shareapp.api_adapter;

import android.content.Context;

import com.app.dragondrum.shareapp.object.ProfileBankKey;
import com.app.dragondrum.shareapp.rsp.ContractComment;
import com.app.dragondrum.shareapp.rsp.GeneralUserInfo;
import com.app.dragondrum.shareapp.rsp.TrackUser;
import com.app.dragondrum.shareapp.rsp.TrackUserCount;
import com.app.dragondrum.shareapp.rsp.User;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;

import java.util.HashMap;
import java.util.Map;

final public class UserApi extends ApiAdapter {
    /**
     * The constructor takes a plain Context rather than an Activity, so this API can be built
     * outside an activity.
     */
    public UserApi(Context activity, String token) {
        super(activity, token);
    }

    final public void trackUser(String uid, String targetUid)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("target_uid", targetUid);
        // The methodId is fixed at 3 here, unlike untrackUser, which takes it from the caller. A
        // null response class means no result body is expected to be parsed.
        this.postJson("client/user/track", 3, params, null);
    }

    final public void untrackUser(int methodId, String uid, String targetUid)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("target_uid", targetUid);
        this.postJson("client/user/untrack", methodId, params, null);
    }

    final public void isTracked(String uid, String targetUid)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("target_uid", targetUid);
        // The methodId is fixed at 2, so a caller must look for id 2 to get the Boolean result.
        this.postJson("client/user/is_tracked", 2, params, Boolean.class);
    }

    final public void getGeneralUserInfo(Integer methodId, String targetUid, boolean isShowItem)
    {
        Map<String, Object> params = new HashMap<>();
        // The target user's id is sent under the "uid" key.
        params.put("uid", targetUid);
        params.put("isShowItem", isShowItem);
        this.postJson("client/user/general_user_info", methodId, params, GeneralUserInfo.class);
    }

    final public void isPasswordExist(Integer methodId, String uid) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        this.postJson("client/user/is_pwd_exist", methodId, params, Boolean.class);
    }

    final public void  createPassword(Integer methodId, String uid,  String password){
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("password", password);
        // This goes through post, which has no response class, unlike the postJson calls.
        this.post("client/user/create_password", methodId, params);
    }

    final public void updatePhone(Integer methodId, String uid, String verifyCode){
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        // The verify code is sent under the "sms" key.
        params.put("sms", verifyCode);
        this.post("client/user/update_phone", methodId, params);

    }

    final public void getTrackMeUsers(Integer methodId, String uid, int index, int size)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "track_me");
        params.put("uid", uid);
        params.put("index", index);
        params.put("size", size);
        // This shares its endpoint with getTrackedUsers. Only the "type" value differs: "track_me"
        // here and "me_track" there.
        this.postJson("client/user/getTrackUser", methodId, params, TrackUser.class);
    }

    final public void getTrackedUsers(Integer methodId, String uid, int index, int size)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "me_track");
        params.put("uid", uid);
        params.put("index", index);
        params.put("size", size);
        this.postJson("client/user/getTrackUser", methodId, params, TrackUser.class);
    }

    final public void getTrackCount(Integer methodId, String uid)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        this.postJson("client/user/track_count", methodId, params, TrackUserCount.class);
    }

    final public void getBankInfo(Integer methodId, String myUid)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", myUid);
        this.postJson("client/user/bank_info/android", methodId, params, ProfileBankKey.class);
    }

    public void getOwnerComments(Integer methodId, String myUid, int index)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", myUid);
        params.put("index", index);
        // The page size is fixed at 20, as in getLesseeComments.
        params.put("size", 20);
        this.postJson("client/user/owner/comments", methodId, params, ContractComment.class);
    }

    public void getLesseeComments(Integer methodId, String myUid, int index)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", myUid);
        params.put("index", index);
        params.put("size", 20);
        this.postJson("client/user/lessee/comments", methodId, params, ContractComment.class);
    }

    final public void getBankInfoReady(Integer methodId, String myUid)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", myUid);
        // The response is parsed as an Integer, not the Boolean used by the other checks.
        this.postJson("client/user/bank_info/ready", methodId, params, Integer.class);
    }

    public void saveUser(Integer methodId, User user)
    {
        Map<String, Object> params = new HashMap<>();
        // Only these nine profile fields are sent. Any other field on the User object is never
        // written by this call.
        params.put("uid", user.getUid());
        params.put("name", user.getName());
        params.put("picture", user.getPicture());
        params.put("bkg_img", user.getBkg_img());
        params.put("autobiography", user.getAutobiography());
        params.put("website", user.getWebsite());
        params.put("city", user.getCity());
        params.put("area", user.getArea());
        params.put("occupation", user.getOccupation());
        this.postJson("client/user/save", methodId, params, Boolean.class);
    }

    public void searchUsers(Integer methodId, String name, int index, int size)
    {
        // A null, empty or all-whitespace name returns before any request is built, so no request
        // is sent. The untrimmed name is sent otherwise, so "  bob " goes out with its spaces.
        if (name == null || name.trim().equals("")) return;
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("index", index);
        params.put("size", size);
        this.postJson("client/user/search", methodId, params, User.class);
    }

    public void  requestPhoneVerifyCode(Integer methodId, String uid, String mobile, String password){
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("new_mobile", mobile);
        // The current password is sent with the new mobile number in the same body.
        params.put("password", password);
        this.post("client/user/update_phone/get_verify_code", methodId, params);
    }
    public void  requestEmailVerifyCode(Integer methodId, String uid, String email, String password){
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("new_email", email);
        params.put("password", password);
        this.post("client/user/update_email/get_verify_code", methodId, params);
    }

    public void  updateEmail(Integer methodId, String uid, String verifyCode){

        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        // The verify code is sent under "verifycode", while updatePhone uses "sms".
        params.put("verifycode", verifyCode);
        this.post("client/user/update_email", methodId, params);
    }

    public void addGcmKey(Integer methodId, String uid, String devicetoken, String apikey){
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("devicetoken", devicetoken);
        params.put("apikey", apikey);
        // apptype is always "Android". device_id is read from AccountPrefs using the Facebook
        // SDK's application context, not the context this API was built with.
        params.put("apptype","Android");
        params.put("device_id", AccountPrefs.getUuid(com.facebook.FacebookSdk.getApplicationContext()));
        this.postJson("client/user/gcmkey/add", methodId, params, ContractComment.class);
    }
}
