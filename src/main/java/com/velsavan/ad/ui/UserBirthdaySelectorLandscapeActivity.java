/*
 * The birth date selector; the manifest holds this one in landscape.
 */
package com.velsavan.ad.ui;

public class UserBirthdaySelectorLandscapeActivity extends UserBirthdaySelectorPortraitActivity {
}
