// Stand-in for the media SDK's GL renderer: a token the filters are built with; nothing is drawn.
package com.ksyun.media.streamer.filter.imgtex;

public class GLRender {
}
