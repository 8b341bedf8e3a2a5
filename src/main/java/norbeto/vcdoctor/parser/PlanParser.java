/*
 * Turns a plan-list response into PatPlanEntity objects, one for each element of the Data array,
 * copying eleven string fields from each.
 */
package norbeto.vcdoctor.parser;

import norbeto.vcdoctor.entity.PatPlanEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanParser {

    /**
     * Returns null when result is null, an empty list when Data is empty, and otherwise one entity
     * per array element in the same order.
     */
    public ArrayList<PatPlanEntity> parseJson(String result) throws JSONException {
        JSONObject jsonRootObject;
        ArrayList<PatPlanEntity> listArray = null;

        if (result != null) {
            listArray = new ArrayList<>();
            jsonRootObject = new JSONObject(result);

            JSONArray jsonArray = jsonRootObject.getJSONArray("Data");
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonobject = jsonArray.getJSONObject(i);

                    PatPlanEntity planEntity = new PatPlanEntity();
                    // All fields use getString, so an element missing any of these keys throws
                    // JSONException and the caller gets no list at all, not a partial one.
                    planEntity.setActivationDate(jsonobject.getString("ActivationDate"));
                    planEntity.setDescription(jsonobject.getString("Description"));
                    planEntity.setDuration(jsonobject.getString("Duration"));
                    planEntity.setQuestionCharges(jsonobject.getString("QuestionCharges"));
                    planEntity.setExpirationDate(jsonobject.getString("ExpirationDate"));
                    planEntity.setFreeQuestion(jsonobject.getString("FreeQuestion"));
                    planEntity.setId(jsonobject.getString("Id"));
                    planEntity.setMonthlyCharge(jsonobject.getString("MonthlyCharge"));
                    planEntity.setName(jsonobject.getString("Name"));
                    planEntity.setInitFee(jsonobject.getString("InitFee"));
                    planEntity.setVisitCharge(jsonobject.getString("VisitCharge"));

                    listArray.add(planEntity);
                }

            }
        }

        return listArray;
    }

}
