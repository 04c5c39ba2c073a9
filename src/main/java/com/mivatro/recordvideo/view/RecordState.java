/*
 * Names the recording states: READY, RECORDING, STOP and COUNT_DOWN_RECORDING.
 */
package com.mivatro.recordvideo.view;

public enum RecordState {
    READY,RECORDING,STOP,COUNT_DOWN_RECORDING;
}
