package com.priroto.adaptxt.lipi.core.coreservice;

/**
 * Case handling modes for suggestions returned by the language engine, from sentence case through
 * casing left exactly as in the dictionary.
 */
public enum KPT_SUGG_STATES {
    KPT_SUGG_SENTENCE_CASE, // Suggestions to be shown in sentence case
    KPT_SUGG_FORCE_UPPER, //All the suggestions/word selection to be converted and shown in upper case
    KPT_SUGG_FORCE_LOWER, // Language engine to return suggestions in lower case
    KPT_SUGG_HONOUR_USER_CAPS, // Language engine to return suggestions in user case. If user types a word in upper case, engine to return same word in upper case
    KPT_SUGG_AUTO_CAPS_OFF, // Language engine to return suggestions exactly as the suggestion word found in the dictionary
}
