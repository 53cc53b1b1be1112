/*
 * Holds a display title and a package string, both set only by the constructor and read through
 * getters.
 */
package calbero.beep;

public class SpinnerData {
  private String title;
  private String pckage;

  public SpinnerData(String title, String pckage) {
    this.title = title;
    this.pckage = pckage;
  }

  public String getTitle() {
    return title;
  }

  public String getPackage() {
    return pckage;
  }
}
