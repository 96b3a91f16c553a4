/*
 * Describes one recipe in Chinese and English text, with images, material data, time, and an
 * ordered list of the package-level ElectricCookerStep entries.
 */
package com.galdedex.electriccooker.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecipesMsgInfo implements Serializable{

    public String id;

    public String dImg;

    public String description;

    public String enDescription;

    public String image;

    public String menuName;

    public String enMenuName;

    public String step;
    public String enStep;

    public String materialId;
    public String materialName;

    public String timeNum;

    /**
     * Starts empty, so a recipe without steps yields an empty list, not null.
     */
    public List<ElectricCookerStep> electriccookerSteps = new ArrayList<>();
}
