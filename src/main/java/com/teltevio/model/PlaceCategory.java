/*
 * Represents a category as an id and name pair, and turns the "category_list" array of a JSON
 * object into a list of them. fromJson returns null rather than a partial list if anything fails
 * while reading. For example, a three-element array whose second element has no "name" yields
 * null, not a one-element list.
 */
package com.teltevio.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaceCategory {

    private String id;
    private String name;

    public PlaceCategory() {
    }
    PlaceCategory(String id,
                  String name) {

        this.id = id;
        this.name = name;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    // Parse from Json
    public static ArrayList<PlaceCategory> fromJson(JSONObject jsonObject) {

        ArrayList<PlaceCategory> categoryList = new ArrayList<>();;

        try {
            // An empty array yields an empty list, not null.
            JSONArray arrCategoryList = jsonObject.getJSONArray("category_list");
            for(int i = 0; i < arrCategoryList.length(); i++){
                PlaceCategory category = new PlaceCategory();
                category.setId(arrCategoryList.getJSONObject(i).getString("id"));
                category.setName(arrCategoryList.getJSONObject(i).getString("name"));

                categoryList.add(category);
            }
        } catch (Exception e) {
            // Any Exception replaces the list built so far with null. That includes an absent key,
            // a non-object element or a null argument.
            categoryList = null;
        }
        return categoryList;
    }

}
