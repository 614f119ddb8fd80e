/*
 * Mutable holder for style strings. Most fields are StringBuffers that start empty, so their
 * getters return an empty string, never null, until text is given. Append methods add to the
 * current text, e.g. appendColor("#FF") then appendColor("0000") yields "#FF0000", and set methods
 * clear it first. tag stays null until setTag.
 */
package com.ixvovo.ucam.tools;

/**
* The ViewAttributes holds the text and bitmap attributes used by the title and label views.
*/
public class ViewAttributes {
    /**
     * The views treat these as optional: a color counts only when it starts with "#", and an empty
     * text size or suffix means the default is used.
     */
    private StringBuffer color           = new StringBuffer();
    private StringBuffer textSize        = new StringBuffer();
    private StringBuffer gradientColor   = new StringBuffer();

    private StringBuffer strokeColor     = new StringBuffer();
    /**
     * TitleView reads this with Integer.parseInt for index 0, so it must hold an integer there.
     */
    private StringBuffer strokeWidth     = new StringBuffer();

    private StringBuffer fontName        = new StringBuffer();
    private StringBuffer description     = new StringBuffer();
    private StringBuffer summary         = new StringBuffer();
    /**
     * LabelView uses label and both suffixes as drawable resource names; the suffixes take effect
     * only when both are non-empty.
     */
    private StringBuffer label           = new StringBuffer();
    private StringBuffer leftSuffix      = new StringBuffer();
    private StringBuffer rightSuffix     = new StringBuffer();
    private String       tag             = null;
    private long         timeStamp;

    public String getColor() {
        return color.toString();
    }

    public String getTextSize() {
        return textSize.toString();
    }

    public String getStrokeWidth() {
        return strokeWidth.toString();
    }

    public String getStrokeColor() {
        return strokeColor.toString();
    }

    public String getFontName() {
        return fontName.toString();
    }

    public String getDescription() {
        return description.toString();
    }

    public String getSummary() {
        return summary.toString();
    }

    public String getGradientColor() {
        return gradientColor.toString();
    }

    public String getLeftSuffix() {
        return leftSuffix.toString();
    }

    public String getRightSuffix() {
        return rightSuffix.toString();
    }

    public String getTag() {
        return tag;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long time) {
        timeStamp = time;
    }

    public void appendColor(String temp) {
        color.append(temp);
    }

    public String getLabel() {
        return label.toString();
    }

    /**
     * Replaces rather than appends: the buffer is emptied before the new text is added.
     */
    public void setColor(String temp) {
        color.setLength(0);
        color.append(temp);
    }

    public void appendTextSize(String temp) {
        textSize.append(temp);
    }

    public void setTextSize(String temp) {
        textSize.setLength(0);
        textSize.append(temp);
    }

    public void appendStrokeWidth(String temp) {
        strokeWidth.append(temp);
    }

    public void setStrokeWidth(String temp) {
        strokeWidth.setLength(0);
        strokeWidth.append(temp);
    }

    public void appendStrokeColor(String temp) {
        strokeColor.append(temp);
    }

    public void setStrokeColor(String temp) {
        strokeColor.setLength(0);
        strokeColor.append(temp);
    }

    public void appendFontName(String temp) {
        fontName.append(temp);
    }

    public void setFontName(String temp) {
        fontName.setLength(0);
        fontName.append(temp);
    }

    public void appendDescription(String temp) {
        description.append(temp);
    }

    public void appendSummary(String temp) {
        summary.append(temp);
    }

    public void appendGradientColor(String temp) {
        gradientColor.append(temp);
    }

    public void setGradientColor(String temp) {
        gradientColor.setLength(0);
        gradientColor.append(temp);
    }

    public void appendLabel(String temp) {
        label.append(temp);
    }

    public void appendLeftSuffix(String temp) {
        leftSuffix.append(temp);
    }

    public void appendRightSuffix(String temp) {
        rightSuffix.append(temp);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
