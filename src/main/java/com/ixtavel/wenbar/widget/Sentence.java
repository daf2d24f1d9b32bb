package com.ixtavel.wenbar.widget;

/**
 * One sentence of a topic's text; the home list adapter keeps a list of them.
 */
public class Sentence {
}
