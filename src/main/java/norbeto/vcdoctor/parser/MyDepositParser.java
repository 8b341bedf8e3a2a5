/*
 * Reads a response's "Data" array into AccountBalanceEntity records, one per element, taking
 * Description, TotalAmount, TransactionId, Date and InvoiceNo as strings.
 */
package norbeto.vcdoctor.parser;

import norbeto.vcdoctor.entity.AccountBalanceEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDepositParser {

    public ArrayList<AccountBalanceEntity> parseJson(String json) throws JSONException {
        ArrayList<AccountBalanceEntity> docAppList = null;
        // Null input returns null; an empty "Data" array gives an empty list, as the length check
        // simply skips the loop.
        if (json != null) {
            docAppList = new ArrayList<AccountBalanceEntity>();
            JSONObject responseObject = new JSONObject(json);
            JSONArray docArray = responseObject.getJSONArray("Data");
            if (docArray.length() > 0) {

                for (int i = 0; i < docArray.length(); i++) {
                    JSONObject appointData = docArray.getJSONObject(i);

                    AccountBalanceEntity entity = new AccountBalanceEntity();

                    // All five keys use getString, so any element missing one throws JSONException
                    // and no list is returned.
                    entity.setDescription(appointData.getString("Description"));
                    // "TotalAmount" fills the entity's amount and "InvoiceNo" its invoice field.
                    entity.setAmount(appointData.getString("TotalAmount"));
                    entity.setTransactionId(appointData.getString("TransactionId"));
                    entity.setDate(appointData.getString("Date"));
                    entity.setInvoice(appointData.getString("InvoiceNo"));

                    docAppList.add(entity);
                }
            }
        }
        return docAppList;
    }

}
