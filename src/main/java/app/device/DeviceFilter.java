/*
 * Static checks that classify a DeviceDetails by comparing its manufacturer or model against the
 * name constants below. The vendor predicates each return false for a null device, and the
 * isPermitted family combines them as negated conjunctions, so a device passes only when none of
 * the checks in that variant match. isMusicServer first runs isPermittedBasic and only then tests
 * the model. The name fields are public static and not final, so every check reads whatever values
 * they hold at call time.
 */
package app.device;

import java.util.Arrays;
import java.util.List;

public abstract class DeviceFilter {
  /**
   * Manufacturer and model strings read by the predicates below; some comparisons ignore case and
   * some do not, as noted at each predicate.
   */
  public static String partnerGroupName = "Contoso Holdings Inc.";
  public static String partnerGroupBrand = "fabrikam";
  public static List<String> partnerGroupModels = Arrays.asList("CTS");
  public static String partnerBrandName = "northwind";
  public static List<String> partnerBrandModels = Arrays.asList("NORTHWIND");
  public static String premiumVendorName = "ADVENTURE WORKS";
  public static String oemVendorName = "Tailspin Industries";
  public static List<String> oemVendorModels = Arrays.asList("TailspinNet");
  public static String classicVendorName = "LITWARE INC";
  public static String platformVendorName = "Wingtip Toys Co.";
  public static String platformPartnerName = "Woodgrove Labs Co.";

  /**
   * Passes unless the manufacturer matches the OEM, premium, partner-group or partner-brand names;
   * a null device passes, since each of those predicates returns false for null.
   */
  public static boolean isPermitted(DeviceDetails device) {
    return !isOemVendor(device) && !isPremiumVendor(device) && !isPartnerGroup(device) && !isPartnerBrand(device);
  }

  public static boolean isPermittedBasic(DeviceDetails device) {
    return !isOemVendor(device) && !isPremiumVendor(device) && !isPartnerGroup(device) && !isPartnerBrand(device);
  }

  /**
   * Narrower rule: only the OEM and premium vendor checks apply, so partner-group and
   * partner-brand devices pass here.
   */
  public static boolean isPermittedLegacy(DeviceDetails device) {
    return !isOemVendor(device) && !isPremiumVendor(device);
  }

  public static boolean isPermittedStandard(DeviceDetails device) {
    return !isOemVendor(device) && !isPremiumVendor(device) && !isPartnerGroup(device) && !isPartnerBrand(device);
  }

  public static boolean isPermittedExtended(DeviceDetails device) {
    return !isOemVendor(device) && !isPremiumVendor(device) && !isPartnerGroup(device) && !isPartnerBrand(device);
  }

  public static boolean isPermittedFull(DeviceDetails device) {
    return !isOemVendor(device) && !isPremiumVendor(device) && !isPartnerGroup(device) && !isPartnerBrand(device);
  }

  public static boolean isPermittedCommon(DeviceDetails device) {
    return !isOemVendor(device) && !isPremiumVendor(device) && !isPartnerGroup(device) && !isPartnerBrand(device);
  }

  /**
   * Adds the classic-vendor check to the four used by isPermitted, so that manufacturer is
   * rejected as well.
   */
  public static boolean isPermittedStrict(DeviceDetails device) {
    return !isOemVendor(device) && !isPremiumVendor(device) && !isPartnerGroup(device) && !isPartnerBrand(device)
        && !isClassicVendor(device);
  }

  public static boolean isPermittedStrictV2(DeviceDetails device) {
    return !isOemVendor(device) && !isPremiumVendor(device) && !isPartnerGroup(device) && !isPartnerBrand(device)
        && !isClassicVendor(device);
  }

  public static boolean isPermittedStrictV3(DeviceDetails device) {
    return !isOemVendor(device) && !isPremiumVendor(device) && !isPartnerGroup(device) && !isPartnerBrand(device)
        && !isClassicVendor(device);
  }

  public static boolean isPermittedNew(DeviceDetails device) {
    return !isOemVendor(device) && !isPremiumVendor(device) && !isPartnerGroup(device) && !isPartnerBrand(device);
  }

  public static boolean isPermittedNewer(DeviceDetails device) {
    return !isOemVendor(device) && !isPremiumVendor(device) && !isPartnerGroup(device) && !isPartnerBrand(device);
  }

  public static boolean isPremiumVendor(DeviceDetails deviceDetails) {
    // Exact, case-sensitive comparison, unlike isPartnerGroup; equals is called on the constant,
    // so a null manufacturer yields false.
    return deviceDetails != null && premiumVendorName.equals(deviceDetails.manufacturer);
  }

  public static boolean isPartnerGroup(DeviceDetails deviceDetails) {
    // Matches either the group's full name or its brand string, ignoring case.
    return deviceDetails != null && (partnerGroupName.equalsIgnoreCase(deviceDetails.manufacturer)
        || partnerGroupBrand.equalsIgnoreCase(deviceDetails.manufacturer));
  }

  public static boolean isPlatformVendor(DeviceDetails deviceDetails) {
    // True for either of the two platform names, ignoring case.
    return deviceDetails != null && (platformVendorName.equalsIgnoreCase(deviceDetails.manufacturer)
        || platformPartnerName.equalsIgnoreCase(deviceDetails.manufacturer));
  }

  public static boolean isClassicVendor(DeviceDetails deviceDetails) {
    return deviceDetails != null && classicVendorName.equals(deviceDetails.manufacturer);
  }

  public static boolean isX2Model(DeviceDetails deviceDetails) {
    // Needs a platform-vendor manufacturer and a model of "X2" in any case; the model is compared
    // only after the vendor check passes.
    return deviceDetails != null && isPlatformVendor(deviceDetails) && deviceDetails.model.equalsIgnoreCase("X2");
  }

  public static boolean isPartnerBrand(DeviceDetails deviceDetails) {
    return deviceDetails != null && partnerBrandName.equalsIgnoreCase(deviceDetails.manufacturer);
  }

  public static boolean isOemVendor(DeviceDetails deviceDetails) {
    // Case-sensitive, like isPremiumVendor and isClassicVendor.
    return deviceDetails != null && oemVendorName.equals(deviceDetails.manufacturer);
  }

  public static boolean isMusicServer(DeviceDetails deviceDetails) {
    // A device rejected by isPermittedBasic is never reported as a music server, whatever its
    // model.
    if (!isPermittedBasic(deviceDetails)) {
      return false;
    }
    // Accepts either of the two model strings, ignoring case.
    return deviceDetails != null && (deviceDetails.model.equalsIgnoreCase("Orbit O1 Media Store") || deviceDetails.model.equalsIgnoreCase("Orbit O2 Media Store"));
  }

  public static boolean isFirstMusicServer(DeviceDetails deviceDetails) {
    // Checks only the first model string and, unlike isMusicServer, skips the permission check.
    return deviceDetails != null && deviceDetails.model.equalsIgnoreCase("Orbit O1 Media Store");
  }
}
