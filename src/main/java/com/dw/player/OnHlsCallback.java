package com.dw.player;

import com.google.android.exoplayer2.Format;

import java.util.List;

/**
 * The definitions (video formats) of an adaptive stream, and which one is in use.
 */
public interface OnHlsCallback {
    void onVideoDefinitionList(List<Format> definitionList);

    void onFormatSelect(int definitionIndex);
}
