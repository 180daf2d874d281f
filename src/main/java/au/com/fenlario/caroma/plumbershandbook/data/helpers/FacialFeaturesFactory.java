/*
 * Supplies fixed lists of FacialFeatureItem codes for three feature sets. Each list is built fresh
 * on every call, so a caller can change its copy without affecting others.
 */
package au.com.fenlario.caroma.plumbershandbook.data.helpers;

import au.com.fenlario.caroma.plumbershandbook.data.FacialFeatureItem;

import java.util.ArrayList;
import java.util.List;

public class FacialFeaturesFactory {

    /**
     * Eight items, E1 to E8, in that order.
     */
    public static List<FacialFeatureItem> getEyes() {

        // List order is insertion order, so a caller that picks by position depends on the order
        // of these add calls.
        List<FacialFeatureItem> eyes = new ArrayList<FacialFeatureItem>();

        eyes.add(new FacialFeatureItem("E1"));
        eyes.add(new FacialFeatureItem("E2"));
        eyes.add(new FacialFeatureItem("E3"));
        eyes.add(new FacialFeatureItem("E4"));
        eyes.add(new FacialFeatureItem("E5"));
        eyes.add(new FacialFeatureItem("E6"));
        eyes.add(new FacialFeatureItem("E7"));
        eyes.add(new FacialFeatureItem("E8"));

        return eyes;

    }

    /**
     * Fourteen items, H1 to H14, added in numeric order, so H10 follows H9 rather than H1.
     */
    public static List<FacialFeatureItem> getHair() {

        List<FacialFeatureItem> hair = new ArrayList<FacialFeatureItem>();

        hair.add(new FacialFeatureItem("H1"));
        hair.add(new FacialFeatureItem("H2"));
        hair.add(new FacialFeatureItem("H3"));
        hair.add(new FacialFeatureItem("H4"));
        hair.add(new FacialFeatureItem("H5"));
        hair.add(new FacialFeatureItem("H6"));
        hair.add(new FacialFeatureItem("H7"));
        hair.add(new FacialFeatureItem("H8"));
        hair.add(new FacialFeatureItem("H9"));
        hair.add(new FacialFeatureItem("H10"));
        hair.add(new FacialFeatureItem("H11"));
        hair.add(new FacialFeatureItem("H12"));
        hair.add(new FacialFeatureItem("H13"));
        hair.add(new FacialFeatureItem("H14"));

        return hair;

    }

    /**
     * Ten items, S1 to S10, in numeric order.
     */
    public static List<FacialFeatureItem> getSkin() {

        List<FacialFeatureItem> skins = new ArrayList<FacialFeatureItem>();

        skins.add(new FacialFeatureItem("S1"));
        skins.add(new FacialFeatureItem("S2"));
        skins.add(new FacialFeatureItem("S3"));
        skins.add(new FacialFeatureItem("S4"));
        skins.add(new FacialFeatureItem("S5"));
        skins.add(new FacialFeatureItem("S6"));
        skins.add(new FacialFeatureItem("S7"));
        skins.add(new FacialFeatureItem("S8"));
        skins.add(new FacialFeatureItem("S9"));
        skins.add(new FacialFeatureItem("S10"));

        return skins;

    }

}
