/*
 * Mutable bean holding four independent lists of string filter values, with one getter and one
 * setter per list. Setters store the given list reference as is and getters hand that same
 * reference back, so a caller that edits a returned list changes this model too. Nothing is
 * validated, and every list stays null until its setter is called.
 */
package pub.benxian.app.model;

import java.util.List;

public class ConditionModel {

    /**
     * May be null or empty; no getter here substitutes a default list, so callers must check
     * before iterating.
     */
    private List<String> searchFriendBlance;//利益，金钱，恩怨等

    private List<String> searchFriendStyle;//刺激，崇拜，陪伴，享受等

    private List<String> searchFriendTheme;//美食，娱乐，购物等

    private List<String> searchFriendType;//友情，爱情，赞助等


    public List<String> getSearchFriendBlance() {
        return searchFriendBlance;
    }

    public void setSearchFriendBlance(List<String> searchFriendBlance) {
        this.searchFriendBlance = searchFriendBlance;
    }

    public List<String> getSearchFriendStyle() {
        return searchFriendStyle;
    }

    public void setSearchFriendStyle(List<String> searchFriendStyle) {
        this.searchFriendStyle = searchFriendStyle;
    }

    public List<String> getSearchFriendTheme() {
        return searchFriendTheme;
    }

    public void setSearchFriendTheme(List<String> searchFriendTheme) {
        this.searchFriendTheme = searchFriendTheme;
    }

    public List<String> getSearchFriendType() {
        return searchFriendType;
    }

    public void setSearchFriendType(List<String> searchFriendType) {
        this.searchFriendType = searchFriendType;
    }
}
