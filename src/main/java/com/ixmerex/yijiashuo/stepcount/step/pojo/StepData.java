/*
 * Plain holder for one day's step row. DbUtils maps each instance field to a TEXT column of the
 * same name, so every field must stay a String, and renaming a field renames its column.
 */
package com.ixmerex.yijiashuo.stepcount.step.pojo;

/**
 * 一天的步数记录，保存在本地数据库（DbUtils）的 StepData 表里
 */
public class StepData {
    /**
     * 日期（DateUtils.getDay() 的格式）
     */
    private String today;
    /**
     * 当天所走的步数
     */
    private String step;
    /**
     * 计步传感器在当天开始计数时的读数，当天步数 = 传感器读数 - previousStep
     */
    private String previousStep;

    public String getToday() {
        return today;
    }

    public void setToday(String today) {
        this.today = today;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getPreviousStep() {
        return previousStep;
    }

    public void setPreviousStep(String previousStep) {
        this.previousStep = previousStep;
    }
}
