/*
 * Holds one decoded custom-program report from a 0x30 frame, which
 * ResponseMsgTransformerUtils.transformerMsg fills in two steps. It sets the pot byte, then uses
 * the sub-command to pick a classify value and fill either the step counters or one five-step
 * list. Fields that sub-command does not touch keep their defaults, so lists a report does not
 * carry stay null.
 */
package com.pribenia.ricecooker;

import java.util.List;

public class DIYMsg {
    /**
     * Raw signed byte from offset 2 of the frame, stored without masking.
     */
    private int leftOrRight;
    /**
     * 1 to 4 for sub-commands 0x10 to 0x13, and 0 when the sub-command is none of these.
     */
    private int classify;
    private int currentStep;
    private int allStep;
    private List<StepMsg> first5Step;
    private List<StepMsg> second5Step;
    private List<StepMsg> third5Step;

    public int getClassify() {
        return classify;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public int getLeftOrRight() {
        return leftOrRight;
    }

    public void setLeftOrRight(int leftOrRight) {
        this.leftOrRight = leftOrRight;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public int getAllStep() {
        return allStep;
    }

    public void setAllStep(int allStep) {
        this.allStep = allStep;
    }

    public List<StepMsg> getFirst5Step() {
        return first5Step;
    }

    public void setFirst5Step(List<StepMsg> first5Step) {
        this.first5Step = first5Step;
    }

    public List<StepMsg> getSecond5Step() {
        return second5Step;
    }

    public void setSecond5Step(List<StepMsg> second5Step) {
        this.second5Step = second5Step;
    }

    public List<StepMsg> getThird5Step() {
        return third5Step;
    }

    public void setThird5Step(List<StepMsg> third5Step) {
        this.third5Step = third5Step;
    }
}
