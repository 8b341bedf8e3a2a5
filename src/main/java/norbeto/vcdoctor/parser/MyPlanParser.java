/*
 * Reads a response's "Data" array into AccountBalanceEntity records, one per element, filling the
 * id, plan name, amount, transaction id, subscription and expiry dates and invoice number.
 */
package norbeto.vcdoctor.parser;

import norbeto.vcdoctor.entity.AccountBalanceEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPlanParser {
    public ArrayList<AccountBalanceEntity> parseJson(String json) throws JSONException {
        ArrayList<AccountBalanceEntity> docAppList = null;
        // Null input returns null; an empty "Data" array gives an empty list.
        if (json != null) {
            docAppList = new ArrayList<AccountBalanceEntity>();
            JSONObject responseObject = new JSONObject(json);
            JSONArray docArray = responseObject.getJSONArray("Data");

            if (docArray.length() > 0) {

                for (int i = 0; i < docArray.length(); i++) {
                    JSONObject appointData = docArray.getJSONObject(i);

                    AccountBalanceEntity entity = new AccountBalanceEntity();

                    // Every key uses getString, so one element lacking any of the seven keys
                    // throws JSONException for the whole response.
                    entity.setId(appointData.getString("Id"));
                    // Key-to-field mapping: "PlanName" fills name, "TotalAmount" amount,
                    // "SubscribeOn" subscribedOn and "InvoiceNo" invoice.
                    entity.setName(appointData.getString("PlanName"));
                    entity.setAmount(appointData.getString("TotalAmount"));
                    entity.setTransactionId(appointData.getString("TransactionId"));
                    entity.setSubscribedOn(appointData.getString("SubscribeOn"));
                    entity.setExpiredOn(appointData.getString("ExpiredOn"));
                    entity.setInvoice(appointData.getString("InvoiceNo"));

                    docAppList.add(entity);
                }
            }
        }
        return docAppList;
    }
}
