/*
 * Plain data holder for a face search response: status fields (error code and message, log id,
 * timestamp, cached) plus a nested Result with a face token and a list of UserList matches, each
 * holding group id, user id, user info and a score. Every field is private with a get and set
 * pair, and nothing is checked or defaulted beyond Java's zero and null. Field names keep
 * underscores while the accessors use camel case.
 */
package com.elvitia.machine.face_model;

import java.util.List;

public class RespFaceSearch {

    /**
     * Stays 0 until set, so an unset response reads the same as code 0.
     */
    private int error_code;
    private String error_msg;
    private long log_id;
    private long timestamp;
    private int cached;
    /**
     * Null until set; callers must check it before reading the token or user list.
     */
    private Result result;

    public void setErrorCode(int error_code) {
        this.error_code = error_code;
    }

    public int getErrorCode() {
        return error_code;
    }

    public void setErrorMsg(String error_msg) {
        this.error_msg = error_msg;
    }

    public String getErrorMsg() {
        return error_msg;
    }

    public void setLogId(long log_id) {
        this.log_id = log_id;
    }

    public long getLogId() {
        return log_id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCached(int cached) {
        this.cached = cached;
    }

    public int getCached() {
        return cached;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public Result getResult() {
        return result;
    }

    /**
     * An inner, non-static class, so each Result holds a reference to an enclosing RespFaceSearch
     * and direct creation needs an outer instance, as in outer.new Result().
     */
    public class Result {
        private String face_token;
        /**
         * Stored as given: may be null or empty, and its order is whatever the setter received.
         */
        private List<UserList> user_list;

        public void setFaceToken(String face_token) {
            this.face_token = face_token;
        }

        public String getFaceToken() {
            return face_token;
        }

        public void setUserList(List<UserList> user_list) {
            this.user_list = user_list;
        }

        public List<UserList> getUserList() {
            return user_list;
        }
    }

    /**
     * Also non-static, so each UserList is tied to an outer RespFaceSearch instance rather than to
     * the Result that lists it.
     */
    public class UserList {
        private String group_id;
        private String user_id;
        private String user_info;
        /**
         * A double with no range enforced here.
         */
        private double score;

        public void setGroupId(String group_id) {
            this.group_id = group_id;
        }

        public String getGroupId() {
            return group_id;
        }

        public void setUserId(String user_id) {
            this.user_id = user_id;
        }

        public String getUserId() {
            return user_id;
        }

        public void setUserInfo(String user_info) {
            this.user_info = user_info;
        }

        public String getUserInfo() {
            return user_info;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public double getScore() {
            return score;
        }
    }
}
