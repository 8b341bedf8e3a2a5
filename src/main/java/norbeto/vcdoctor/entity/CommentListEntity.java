/*
 * Holds one comment and its nested replies. The outer object carries comment text, answer and
 * comment ids, a date, an id, a user profile id, a user name, and a list of InnerCommentList
 * replies. Replies have the same fields, except that their user name is stored as UserName1. All
 * accessors read and write fields directly. The reply list is kept as the same object that was
 * passed in, so changes made through it show in the entity.
 */
package norbeto.vcdoctor.entity;

import java.util.ArrayList;

public class CommentListEntity {
    /**
     * Comment and Comments are separate fields; setting one leaves the other unchanged.
     */
    private String Comment;
    private String AnswerId;
    private String CommentId;
    private String Comments;
    private String Date;
    /**
     * id is separate from CommentId and AnswerId and is set only through setId.
     */
    private String id;
    private String UserProfileId;
    private String UserName;
    /**
     * Stays null until setInnercomment runs, so callers must check it before they iterate.
     */
    private ArrayList<InnerCommentList> innercomment;

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        this.Comment = comment;
    }

    public String getAnswerId() {
        return AnswerId;
    }

    public void setAnswerId(String answerId) {
        this.AnswerId = answerId;
    }

    public String getCommentId() {
        return CommentId;
    }

    public void setCommentId(String commentId) {
        this.CommentId = commentId;
    }

    public String getComments() {
        return Comments;
    }

    public void setComments(String comments) {
        this.Comments = comments;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        this.Date = date;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserProfileId() {
        return UserProfileId;
    }

    public void setUserProfileId(String userProfileId) {
        this.UserProfileId = userProfileId;
    }

    public ArrayList<InnerCommentList> getInnercomment() {
        return innercomment;
    }

    public void setInnercomment(ArrayList<InnerCommentList> innercomment) {
        this.innercomment = innercomment;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }


    /**
     * Because this class is static, replies can be created without an outer CommentListEntity
     * instance.
     */
    public static class InnerCommentList {
        private String Comment;
        private String AnswerId;
        private String CommentId;
        private String Comments;
        private String Date;
        private String id;
        private String UserProfileId;
        /**
         * The only field whose name differs from the outer class; it is read through getUserName1,
         * not getUserName.
         */
        private String UserName1;

        public String getComment() {
            return Comment;
        }

        public void setComment(String comment) {
            this.Comment = comment;
        }

        public String getAnswerId() {
            return AnswerId;
        }

        public void setAnswerId(String answerId) {
            this.AnswerId = answerId;
        }

        public String getCommentId() {
            return CommentId;
        }

        public void setCommentId(String commentId) {
            this.CommentId = commentId;
        }

        public String getComments() {
            return Comments;
        }

        public void setComments(String comments) {
            this.Comments = comments;
        }

        public String getDate() {
            return Date;
        }

        public void setDate(String date) {
            this.Date = date;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserProfileId() {
            return UserProfileId;
        }

        public void setUserProfileId(String userProfileId) {
            this.UserProfileId = userProfileId;
        }

        public String getUserName1() {
            return UserName1;
        }

        public void setUserName1(String userName1) {
            this.UserName1 = userName1;
        }
    }
}
