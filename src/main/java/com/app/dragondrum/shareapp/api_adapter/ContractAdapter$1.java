package com.app.dragondrum.shareapp.api_adapter;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Gson TypeToken for HashMap<String, Object>, keeping its ContractAdapter.
 */
public final class ContractAdapter$1 extends TypeToken<HashMap<String, Object>> {
    final ContractAdapter contractAdapter;

    public ContractAdapter$1(ContractAdapter contractadapter) {
        super();
        contractAdapter = contractadapter;
    }
}
