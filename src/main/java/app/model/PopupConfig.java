/*
 * Plain mutable holder for up to five popup entries' data, labels and actions; every field starts
 * null until set.
 */
package app.model;

public class PopupConfig {
    public Object firstData;
    public String firstLabel;
    public String firstAction;
    public String secondLabel;
    public PopupButtonAction secondDescription;
    public Object thirdData;
    public String thirdLabel;
    public PopupButtonAction thirdAction;
    public Object fourthData;
    public String fourthLabel;
    public PopupButtonAction fourthAction;
    public Object fifthData;
}
