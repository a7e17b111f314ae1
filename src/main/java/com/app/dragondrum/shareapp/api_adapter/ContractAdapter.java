/*
 * Wraps the contract endpoints and keeps a grouped copy of contracts in shared static storage.
 * Most methods build a small map of ids and hand it to postJson with the path and the class the
 * reply should become. The create and update calls first turn a whole Contract into a map through
 * a Gson round trip, so its fields become the JSON body. splitContractsByType is static and works
 * on its own: it rebuilds the shared contract groups in application_variable from a list that has
 * already been fetched.
 */
package com.app.dragondrum.shareapp.api_adapter;

import android.app.Activity;

import com.app.dragondrum.shareapp.object.ContractPhotoRecord;
import com.app.dragondrum.shareapp.object.contract_parsed;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.Contract;
import com.app.dragondrum.shareapp.rsp.CreateContractResult;
import com.app.dragondrum.shareapp.rsp.MyContractUnreadCount;
import com.app.dragondrum.shareapp.static_constant.application_variable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ContractAdapter extends ApiAdapter {
    public ContractAdapter(Activity activity, String receiverId) {
        super(activity, receiverId);
    }


    /**
     * Clears the shared groups first, then always stores four groups under keys 1 to 4, even when
     * allList is null or empty. In that case every group is empty and its unread count is 0.
     */
    public static void splitContractsByType(ArrayList<Contract> allList) {
        application_variable.clearContracts();

        // Each bucket is built with the same key it is stored under below.
        contract_parsed allforuse = new contract_parsed(1, 0);
        contract_parsed inprocess = new contract_parsed(2, 0);
        contract_parsed completed = new contract_parsed(3, 0);
        contract_parsed canceled = new contract_parsed(4, 0);

        if (allList != null) {
            for (int i = 0; i < allList.size(); i++) {
                Contract item = allList.get(i);
                // Counts at most one per contract. The read flag checked is the one for the side
                // the current user holds on that contract.
                int unread_counter = 0;

                if (item.isOwner())
                {
                    if (!item.getOwner_read())
                        unread_counter++;
                }
                else
                {
                    if (!item.getLessee_read())
                        unread_counter++;
                }

                // A parsed type outside 1 to 4 matches no case, so that contract is left out of
                // every group. For example, two type-2 contracts where one owner has not read are
                // stored under key 2 with ContractList size 2 and UnReadNumber 1.
                switch (CommonUtil.parseItemType(item.getType())) {
                    case 1:
                        allforuse.ContractList.add(item);

                        allforuse.UnReadNumber += unread_counter;

                        break;
                    case 2:
                        inprocess.ContractList.add(item);

                        inprocess.UnReadNumber += unread_counter;

                        break;
                    case 3:
                        completed.ContractList.add(item);

                        completed.UnReadNumber += unread_counter;

                        break;
                    case 4:
                        canceled.ContractList.add(item);

                        canceled.UnReadNumber += unread_counter;

                        break;
                }
            }
        }

        application_variable.putContract(1, allforuse);
        application_variable.putContract(2, inprocess);
        application_variable.putContract(3, completed);
        application_variable.putContract(4, canceled);
    }

    ///////////////////////////////////////////////////////////////////////////
    /*                 Contract APIs                      */
    ///////////////////////////////////////////////////////////////////////////
    public final void fetchUnreadCount(Integer requestCode, String uid) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("uid", uid);

        this.postJson("client/contract/getMyContractUnreadCount", requestCode, requestParams, MyContractUnreadCount.class);
    }

    /**
     * owner_flag is sent as role_type.
     */
    public final void fetchMyContracts(Integer requestCode, String uid, int owner_flag, Integer type) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("uid", uid);
        requestParams.put("role_type", owner_flag);

        // When type is null the key is left out, so the server receives no type filter at all.
        if (type != null)
            requestParams.put("type", type);

        this.postJson("client/contract/get_my_contracts", requestCode, requestParams, Contract.class);
    }

    public final void fetchCalendar(Integer requestCode, String uid, Long start_date, Long end_date) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("uid", uid);
        requestParams.put("start_date", start_date);
        requestParams.put("end_date", end_date);

        // Both dates go into the map exactly as given, null included.
        this.postJson("client/contract/calendar", requestCode, requestParams, Contract.class);
    }

    public final void fetchContract(Integer requestCode, String cid, String uid) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("cid", cid);
        requestParams.put("uid", uid);

        this.postJson("client/contract/get", requestCode, requestParams, Contract.class);
    }

    public final void checkCanReport(Integer requestCode, String my_uid, String target_uid) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("uid", my_uid);
        requestParams.put("target_uid", target_uid);

        this.postJson("client/contract/findCanReport", requestCode, requestParams, Contract.class);
    }

    public final void fetchContractImages(Integer requestCode, String cid, String uid) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("cid", cid);
        requestParams.put("uid", uid);

        this.postJson("client/contract/images", requestCode, requestParams, ContractPhotoRecord.class);
    }

    public final void endService(Integer requestCode, String cid, String uid) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("cid", cid);
        requestParams.put("uid", uid);

        // These action endpoints pass no result class, so only the route and receiver tell the
        // caller which action finished.
        this.postJson("client/contract/service/end", requestCode, requestParams, null);
    }

    public final void endSpace(Integer requestCode, String cid, String uid) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("cid", cid);
        requestParams.put("uid", uid);

        this.postJson("client/contract/space/end", requestCode, requestParams, null);
    }

    public final void receiveGoods(Integer requestCode, String cid, String uid) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("cid", cid);
        requestParams.put("uid", uid);

        this.postJson("client/contract/receive_goods", requestCode, requestParams, null);
    }

    public final void shipGoods(Integer requestCode, String cid, String uid) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("cid", cid);
        requestParams.put("uid", uid);

        this.postJson("client/contract/ship_goods", requestCode, requestParams, null);
    }

    public final void returnGoods(Integer requestCode, String cid, String uid) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("cid", cid);
        requestParams.put("uid", uid);

        this.postJson("client/contract/return_goods", requestCode, requestParams, null);
    }

    public final void contractCreateItemRequest(Integer requestCode, String uid, Contract contract) {
        // Each create or update call only picks the path and a body type token. All eight tokens
        // describe the same HashMap<String, Object>.
        postContract("client/contract/item/create", requestCode, uid, contract, new ItemCreateBodyType(this).getType());
    }

    public final void contractUpdateItemRequest(Integer requestCode, String uid, Contract contract) {
        postContract("client/contract/item/update", requestCode, uid, contract, new ItemUpdateBodyType(this).getType());
    }

    public final void contractCreateServiceRequest(Integer requestCode, String uid, Contract contract) {
        postContract("client/contract/service/create", requestCode, uid, contract, new ServiceCreateBodyType(this).getType());
    }

    public final void contractUpdateServiceRequest(Integer requestCode, String uid, Contract contract) {
        postContract("client/contract/service/update", requestCode, uid, contract, new ServiceUpdateBodyType(this).getType());
    }

    public final void contractCreateSpaceRequest(Integer requestCode, String uid, Contract contract) {
        postContract("client/contract/space/create", requestCode, uid, contract, new SpaceCreateBodyType(this).getType());
    }

    public final void contractUpdateSpaceRequest(Integer requestCode, String uid, Contract contract) {
        postContract("client/contract/space/update", requestCode, uid, contract, new SpaceUpdateBodyType(this).getType());
    }

    public final void contractCreateUsedItemRequest(Integer requestCode, String uid, Contract contract) {
        postContract("client/contract/used_item/create", requestCode, uid, contract, new UsedItemCreateBodyType(this).getType());
    }

    public final void contractUpdateUsedItemRequest(Integer requestCode, String uid, Contract contract) {
        postContract("client/contract/used_item/update", requestCode, uid, contract, new UsedItemUpdateBodyType(this).getType());
    }

    /**
     * The contract's own fields become the body, with uid added; the reply is parsed as
     * CreateContractResult.
     */
    private void postContract(String path, Integer requestCode, String uid, Contract contract, Type mapType) {
        Gson gson = new Gson();
        // Serializing the contract and reading it back as a HashMap gives a mutable map of its
        // JSON field names. That mutability is what lets uid be added on the next line.
        Map<String, Object> requestParams = gson.fromJson(gson.toJson(contract), mapType);
        // Put after the conversion, so the given uid replaces any uid field the contract carried.
        requestParams.put("uid", uid);

        this.postJson(path, requestCode, requestParams, CreateContractResult.class);
    }
    ///////////////////////////////////////////////////////////////////////////
    /*                 End                          */
    ///////////////////////////////////////////////////////////////////////////

    public static final class ItemCreateBodyType extends TypeToken<HashMap<String, Object>> {
        final ContractAdapter contractAdapter;

        public ItemCreateBodyType(ContractAdapter contractadapter) {
            super();
            contractAdapter = contractadapter;
        }
    }

    public static final class ItemUpdateBodyType extends TypeToken<HashMap<String, Object>> {
        final ContractAdapter contractAdapter;

        public ItemUpdateBodyType(ContractAdapter contractadapter) {
            super();
            contractAdapter = contractadapter;
        }
    }

    public static final class ServiceCreateBodyType extends TypeToken<HashMap<String, Object>> {
        final ContractAdapter contractAdapter;

        public ServiceCreateBodyType(ContractAdapter contractadapter) {
            super();
            contractAdapter = contractadapter;
        }
    }

    public static final class ServiceUpdateBodyType extends TypeToken<HashMap<String, Object>> {
        final ContractAdapter contractAdapter;

        public ServiceUpdateBodyType(ContractAdapter contractadapter) {
            super();
            contractAdapter = contractadapter;
        }
    }

    public static final class SpaceCreateBodyType extends TypeToken<HashMap<String, Object>> {
        final ContractAdapter contractAdapter;

        public SpaceCreateBodyType(ContractAdapter contractadapter) {
            super();
            contractAdapter = contractadapter;
        }
    }

    public static final class SpaceUpdateBodyType extends TypeToken<HashMap<String, Object>> {
        final ContractAdapter contractAdapter;

        public SpaceUpdateBodyType(ContractAdapter contractadapter) {
            super();
            contractAdapter = contractadapter;
        }
    }

    public static final class UsedItemCreateBodyType extends TypeToken<HashMap<String, Object>> {
        final ContractAdapter contractAdapter;

        public UsedItemCreateBodyType(ContractAdapter contractadapter) {
            super();
            contractAdapter = contractadapter;
        }
    }

    public static final class UsedItemUpdateBodyType extends TypeToken<HashMap<String, Object>> {
        final ContractAdapter contractAdapter;

        public UsedItemUpdateBodyType(ContractAdapter contractadapter) {
            super();
            contractAdapter = contractadapter;
        }
    }
}
