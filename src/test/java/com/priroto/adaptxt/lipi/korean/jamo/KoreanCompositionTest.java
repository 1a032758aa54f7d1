/*
 * Feeds Hangul jamo one key at a time to the two-set composer KoSyllableCompute and the phone
 * composer KoPhoneSyllableCompute. Each returned code is applied to a text buffer the way a
 * keyboard editor would apply it, so tests compare visible text. show tracks mComposing, the count
 * of trailing characters still being composed, using the current and previous characters the
 * composer reports after each key. '<' means backspace, and in typePhone '~' means a multi-tap
 * replacement. The buffer carries over between calls within a test, and resetSharedContainer
 * separates words that must not join.
 */
package com.priroto.adaptxt.lipi.korean.jamo;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/**
 * Drives both composers as a keyboard does: an editor that commits and replaces the composing
 * text by the return codes.
 */
public class KoreanCompositionTest {

    private final StringBuilder mText = new StringBuilder();
    private int mComposing;
    private KoSyllableCompute mTwoSet;

    @Before
    public void resetSharedContainer() {
        // The container is one stack for both composers: leave nothing from another test.
        mTwoSet = new KoSyllableCompute();
        // dissolveJamo empties the container that both composers share, so the state of the last
        // test cannot join the first key.
        mTwoSet.dissolveJamo();
        mText.setLength(0);
        mComposing = 0;
    }

    private static boolean isSyllable(char c) {
        // This is the Unicode block of precomposed Hangul syllables, so lone jamo fall outside it.
        return c >= 0xAC00 && c <= 0xD7A3;
    }

    /**
     * Code 2 replaces the last character, code 3 merges the last two into one, codes 4 and 5
     * append with two characters composing, and -1 drops the composing characters. Any other code
     * appends. For example, after 닭 the vowel ㅏ takes the default path: 닭 is rewritten as the
     * previous character 달 and 가 is appended, which gives 달가.
     */
    private void show(int code, char curr, char prev) {
        int end = mText.length();
        switch (code) {
        case 2:
            mText.replace(end - 1, end, String.valueOf(curr));
            // Math.max keeps a count of 2 when a replacement follows an append of code 4 or 5.
            mComposing = Math.max(mComposing, 1);
            break;
        case 3:
            mText.replace(end - 2, end, String.valueOf(curr));
            mComposing = 1;
            break;
        case 4:
        case 5:
            mText.append(curr);
            mComposing = 2;
            break;
        case -1:
            // With one composing character this drops just the last character, and with none it
            // changes nothing.
            mText.setLength(end - mComposing);
            mComposing = 0;
            break;
        default:
            if (isSyllable(curr) && mComposing > 0) {
                mText.replace(end - 1, end, String.valueOf(prev));
            }
            mText.append(curr);
            mComposing = 1;
        }
    }

    private String type2Set(String keys) {
        KoSyllableCompute c = mTwoSet;
        for (char k : keys.toCharArray()) {
            // '<' goes to deletion and every other character is treated as a jamo key.
            int code = k == '<' ? c.deleteKoreanSyllable() : c.computeKoreanSyllable(k);
            show(code, c.getCurrentKoreanChar(), c.getPreviousKoreanChar());
        }
        return mText.toString();
    }

    /** '~' before a letter: the next letter of the same key's cycle replaces the last one. */
    private String typePhone(KoPhoneSyllableCompute c, String keys) {
        boolean replace = false;
        for (char k : keys.toCharArray()) {
            if (k == '~') {
                replace = true;
                continue;
            }
            if (k == '<') {
                show(c.deletePhoneKoreanSyllable(), c.getCurrentKoreanChar(), c.getPreviousKoreanChar());
                continue;
            }
            // The old letter is removed first, then the next letter of the cycle is composed in
            // its place.
            if (replace) {
                show(c.deleteReplacePhoneKoreanSyllable(), c.getCurrentKoreanChar(), c.getPreviousKoreanChar());
                replace = false;
            }
            show(c.computeKoreanSyllable(k), c.getCurrentKoreanChar(), c.getPreviousKoreanChar());
        }
        return mText.toString();
    }

    @Test
    public void twoSetComposesWords() {
        assertEquals("가나", type2Set("ㄱㅏㄴㅏ"));
        resetSharedContainer();
        assertEquals("한글", type2Set("ㅎㅏㄴㄱㅡㄹ"));
        resetSharedContainer();
        assertEquals("없어", type2Set("ㅇㅓㅂㅅㅇㅓ"));
    }

    @Test
    public void twoSetVowelSplitsACompoundTail() {
        assertEquals("닭", type2Set("ㄷㅏㄹㄱ"));
        assertEquals("달가", type2Set("ㅏ"));
    }

    @Test
    public void twoSetCompoundVowelAfterConsonantStaysOneSyllable() {
        KoSyllableCompute c = mTwoSet;
        c.computeKoreanSyllable('ㄱ');
        c.computeKoreanSyllable('ㅗ');
        // Code 2 means that ㅘ replaced the vowel inside the same syllable, so 고 becomes 과 rather
        // than a new character.
        assertEquals(2, c.computeKoreanSyllable('ㅏ'));
        assertEquals('과', c.getCurrentKoreanChar());
        resetSharedContainer();
        assertEquals("왔다", type2Set("ㅇㅗㅏㅆㄷㅏ"));
    }

    @Test
    public void twoSetBackspace() {
        assertEquals("가", type2Set("ㄱㅏㄴ<"));
        // The buffer still holds 가 from the previous call, and two backspaces remove it.
        assertEquals("", type2Set("<<"));
        resetSharedContainer();
        assertEquals("달", type2Set("ㄷㅏㄹㄱ<"));
    }

    @Test
    public void backspaceToALoneVowelCombinesWithThatVowel() {
        // Backspace leaves ㅗ of ㅘ, and ㅣ then joins it as ㅚ.
        assertEquals("ㅚ", type2Set("ㅗㅏ<ㅣ"));
        resetSharedContainer();
        assertEquals("ㅚ", typePhone(new KoPhoneSyllableCompute(), "ㅗㅏ<ㅣ"));
    }

    @Test
    public void phoneReplaceOfASecondLoneVowelLeavesTheFirst() {
        KoPhoneSyllableCompute c = new KoPhoneSyllableCompute();
        typePhone(c, "ㅗㅣ");
        // Replacing ㅣ after ㅗ returns code 2 and leaves ㅗ as the current character rather than
        // removing both.
        assertEquals(2, c.deleteReplacePhoneKoreanSyllable());
        assertEquals('ㅗ', c.getCurrentKoreanChar());
    }

    @Test
    public void phoneMultiTapCyclesTheTail() {
        KoPhoneSyllableCompute c = new KoPhoneSyllableCompute();
        // With this keypad type set, '~' cycles the final ㄷ to ㅌ, then to ㄸ, and back to ㄷ. ㄸ
        // stands alone after 가 rather than as a final.
        c.setPhonekeyboardType(false, true, false);
        assertEquals("갇", typePhone(c, "ㄱㅏㄷ"));
        assertEquals("같", typePhone(c, "~ㅌ"));
        assertEquals("가ㄸ", typePhone(c, "~ㄸ"));
        assertEquals("갇", typePhone(c, "~ㄷ"));
    }

    @Test
    public void phoneComposesWithoutAKeypadType() {
        KoPhoneSyllableCompute c = new KoPhoneSyllableCompute();
        assertEquals("가따", typePhone(c, "ㄱㅏㄸㅏ"));
        // The container is reset even though c is reused, so ㄱ does not join 따.
        resetSharedContainer();
        assertEquals("궤", typePhone(c, "ㄱㅜㅓㅣ"));
    }
}
