package com.dw.btve.mediacodec;

import java.nio.ByteBuffer;

/**
 * Where the decoder gets its compressed frames: fills the buffer and the frame's time, span,
 * flag, offset and size. Returns 0 for a frame, -1 when none is ready yet, -2 at the end.
 */
public interface TInputDelegate {
    int readInputData(ByteBuffer buffer, TFrameInfo frame);
}
