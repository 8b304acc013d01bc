/*
 * List item that carries one MessageObjectString through a getter and setter and reports type 1 by
 * overriding getType.
 */
package app.com.studentsandtutors.models;

import app.com.studentsandtutors.chat.model.MessageObjectString;

public class GeneralItem extends ListItem {


    /**
     * Stays null until setPojoOfJsonArray is called or a parser fills it.
     */
    private MessageObjectString pojoOfJsonArray;

    public MessageObjectString getPojoOfJsonArray() {
        return pojoOfJsonArray;
    }

    public void setPojoOfJsonArray(MessageObjectString pojoOfJsonArray) {
        this.pojoOfJsonArray = pojoOfJsonArray;
    }

    @Override
    public int getType() {
        return 1;
    }
}
