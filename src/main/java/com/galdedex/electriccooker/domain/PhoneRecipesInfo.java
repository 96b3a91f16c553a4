/*
 * Holds a recipe stored on the phone as eight private strings: description, step text, two image
 * values, content id, name, time and temperature. Each has a plain getter and setter and no
 * checks, so null or empty values pass straight through.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;

public class PhoneRecipesInfo implements Serializable {


    /**
     * Fields are split between here and below the accessors. Together they form the whole state.
     */
    private String description;
    private String step;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    /**
     * getdImg and setdImg keep a lowercase d after get and set, so bean-style tools that derive
     * property names from accessors see the property as dImg.
     */
    public String getdImg() {
        return dImg;
    }

    public void setdImg(String dImg) {
        this.dImg = dImg;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * The content id is the value that links a recipe to its step rows, going by the phoneRecipes
     * and recipesStep tables.
     */
    public String getRecipesContentId() {
        return recipesContentId;
    }

    public void setRecipesContentId(String recipesContentId) {
        this.recipesContentId = recipesContentId;
    }

    public String getRecipesName() {
        return recipesName;
    }

    public void setRecipesName(String recipesName) {
        this.recipesName = recipesName;
    }

    /**
     * recipesTime is kept as free text. Nothing here checks its format or unit.
     */
    public String getRecipesTime() {
        return recipesTime;
    }

    public void setRecipesTime(String recipesTime) {
        this.recipesTime = recipesTime;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    private String dImg;
    private String image;
    private String recipesContentId;
    private String recipesName;
    private String recipesTime;
    private String temperature;
}
