/*
 * Holds the fixed list of tutorial videos in static fields built once, when the class is first
 * initialized. Each TutorialVideo combines a title string id, a description string id, a preview
 * drawable id and a map from language code to video id. All five entries cover the same six codes:
 * en, de, es, fr, pt and pl. The list fixes the order in which tutorials appear, and two of its
 * entries are also exposed as their own fields.
 */
package com.bralator.photofinish.view.dotdotdotmenu;

import com.bralator.photofinish.R;

import kotlin.collections.CollectionsKt;

import java.util.List;
import java.util.Map;

import kotlin.Pair;

import kotlin.collections.MapsKt;

public final class TutorialList {
    public static final TutorialActivity.TutorialVideo alignmentTutorial;
    public static final TutorialActivity.TutorialVideo introductionTutorial;
    public static final List<TutorialActivity.TutorialVideo> tutorials;

    // Each tutorial maps a language code to its video id
    static {
        int introductionTitle = R.string.tutorial_introduction;
        int introductionDescription = R.string.tutorial_introduction_description;
        int introductionPreview = R.drawable.preview_introduction;
        // Adding a language means adding a pair with the same code to every tutorial's map, or
        // that tutorial has no entry for it.
        Map introductionVideos = MapsKt.mapOf(new Pair("en", "m1MqC558IJc"), new Pair("de", "qSlhVbGIRMI"), new Pair("es", "D6hVQvBIGQ8"), new Pair("fr", "DKeekeNQfBY"), new Pair("pt", "MiwSFX9UOuU"), new Pair("pl", "vrm4UiTN5E8"));
        TutorialActivity.TutorialVideo introduction = new TutorialActivity.TutorialVideo(introductionTitle, introductionDescription, introductionPreview, introductionVideos);
        // The same instance becomes introductionTutorial and the first list entry, so comparing
        // the field with a list item by reference matches.
        introductionTutorial = introduction;
        int alignmentTitle = R.string.tutorial_alignment;
        int alignmentDescription = R.string.tutorial_alignment_description;
        int alignmentPreview = R.drawable.preview_alignment;
        Map alignmentVideos = MapsKt.mapOf(new Pair("en", "YoFaTvATDSM"), new Pair("de", "UtnDFdtQ2ZE"), new Pair("es", "DIAfbo9dF5g"), new Pair("fr", "Jh-Hq3Mtdkg"), new Pair("pt", "MKJONLyaZsA"), new Pair("pl", "USSPbhUPxG8"));
        TutorialActivity.TutorialVideo alignment = new TutorialActivity.TutorialVideo(alignmentTitle, alignmentDescription, alignmentPreview, alignmentVideos);
        // Same reuse for alignment, which is also the second list entry.
        alignmentTutorial = alignment;
        // listOf keeps the array order: introduction, alignment, advanced mode with sound
        // detection, reaction test, then touch start with splits. The last three exist only in
        // this list, with no field of their own.
        tutorials = CollectionsKt.listOf(new TutorialActivity.TutorialVideo[]{introduction, alignment, new TutorialActivity.TutorialVideo(R.string.tutorial_advanced_mode_with_sound_detection, R.string.tutorial_advanced_mode_with_sound_detection_description, R.drawable.preview_advanced_mode_with_sound_detection, MapsKt.mapOf(new Pair("en", "zMAZb20wmiY"), new Pair("de", "ORCrhs9rVTM"), new Pair("es", "vU3mjyzF71E"), new Pair("fr", "cx_sg_ksCbQ"), new Pair("pt", "wdoWrSAxBaE"), new Pair("pl", "ZAetBjNZwaw"))), new TutorialActivity.TutorialVideo(R.string.tutorial_reaction_test, R.string.tutorial_reaction_test_description, R.drawable.preview_reaction_test, MapsKt.mapOf(new Pair("en", "9sYoCWL-lxM"), new Pair("de", "taNxUxDZUK0"), new Pair("es", "gLmwiEwNYWc"), new Pair("fr", "sVsiy9I3ZsA"), new Pair("pt", "miNNclqLNl0"), new Pair("pl", "qvtiUq1O9WI"))), new TutorialActivity.TutorialVideo(R.string.tutorial_touch_start_with_splits, R.string.tutorial_touch_start_with_splits_description, R.drawable.preview_30m_with_splits, MapsKt.mapOf(new Pair("en", "Tu5ZSVHkec0"), new Pair("de", "Z2VzeAmstx8"), new Pair("es", "0ZKwNTTOzhs"), new Pair("fr", "vPWebC-xx_o"), new Pair("pt", "cSJEZ4W6_uc"), new Pair("pl", "Wjm7_fAXrUw")))});
    }
}
