/*
 * Builds a flat list of CommentListEntity objects from the first element of a response's "Data"
 * array, one per entry in its "Comments" array, each carrying its own nested "Comments" replies as
 * InnerCommentList items. Both levels decide the displayed user name the same way: a comment whose
 * UserProfileId matches the question's UserProfileId gets the question's Name, any other gets
 * PatientName. Missing string fields become empty strings through optString rather than failing.
 */
package norbeto.vcdoctor.parser;

import norbeto.vcdoctor.entity.CommentListEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListParser {

    public ArrayList<CommentListEntity> parseJson(String json) throws Exception {
        ArrayList<CommentListEntity> patlist = null;
        // Null input returns null; non-null input always yields a list, possibly empty.
        if (json != null) {
            patlist = new ArrayList<CommentListEntity>();
            JSONObject responseObject = new JSONObject(json);
            JSONArray dataArray = new JSONObject(json).getJSONArray("Data");
            // Only index 0 of "Data" is read; an empty "Data" array makes getJSONObject throw
            // JSONException, and any further elements are ignored.
            JSONObject jsonObject = dataArray.getJSONObject(0);
            String askQues = jsonObject.optString("AskQuestion");
            String getUserProfileId = jsonObject.optString("UserProfileId");
            String Name = jsonObject.optString("Name");
            String PatientName = jsonObject.optString("PatientName");
            JSONArray getCommArray = jsonObject.optJSONArray("Comments");

            for (int i = 0; i < getCommArray.length(); i++) {
                CommentListEntity entity = new CommentListEntity();

                JSONObject dataObject = getCommArray.optJSONObject(i);
                String comment = dataObject.optString("Comment");
                String answerId = dataObject.optString("AnswerId");
                String commentId = dataObject.optString("CommentId");
                String date = dataObject.optString("Date");
                String id = dataObject.optString("Id");
                String userprofilid = dataObject.optString("UserProfileId");
                // Case-insensitive match on profile ids: with question UserProfileId "12", a
                // comment from "12" shows Name and one from "34" shows PatientName; an absent id
                // becomes "" and only matches an equally absent question id.
                if (userprofilid.equalsIgnoreCase(getUserProfileId)) {
                    entity.setUserName(Name);
                } else {
                    entity.setUserName(PatientName);
                }
                entity.setComment(comment);
                entity.setDate(date);
                entity.setAnswerId(answerId);
                entity.setCommentId(commentId);
                entity.setUserProfileId(userprofilid);
                entity.setId(id);

                JSONArray getInnerComm = dataObject.optJSONArray("Comments");
                // A fresh list per top-level comment, so replies never leak between entities; an
                // empty inner array leaves the entity with an empty list.
                ArrayList<CommentListEntity.InnerCommentList> innerCommentArray = new ArrayList<CommentListEntity.InnerCommentList>();
                for (int j = 0; j < getInnerComm.length(); j++) {
                    CommentListEntity.InnerCommentList innerCommentEntity = new CommentListEntity.InnerCommentList();

                    JSONObject dataInnerObject = getInnerComm.optJSONObject(j);
                    String innerComment = dataInnerObject.optString("Comment");
                    String innerAnswerId = dataInnerObject.optString("AnswerId");
                    String innerCommentId = dataInnerObject.optString("CommentId");
                    String innerDate = dataInnerObject.optString("Date");
                    String innerId = dataInnerObject.optString("Id");
                    String innerProId = dataInnerObject.optString("UserProfileId");

                    // Replies use the same name rule as top-level comments, comparing against the
                    // question's profile id rather than the parent comment's.
                    if (innerProId.equalsIgnoreCase(getUserProfileId)) {
                        innerCommentEntity.setUserName1(Name);
                    } else {
                        innerCommentEntity.setUserName1(PatientName);
                    }
                    innerCommentEntity.setAnswerId(innerAnswerId);
                    innerCommentEntity.setId(innerId);
                    innerCommentEntity.setComment(innerComment);
                    innerCommentEntity.setCommentId(innerCommentId);
                    innerCommentEntity.setDate(innerDate);

                    innerCommentArray.add(innerCommentEntity);
                }
                // The reply list is attached only after every reply is parsed, so the entity is
                // added complete.
                entity.setInnercomment(innerCommentArray);
                patlist.add(entity);
            }
        }
        return patlist;
    }
}
