// Stand-in for org.devio.takephoto.compress.CompressConfig (TakePhoto, not served by a registry):
// the compression settings a caller may pass; its caller passes none and turns compression off.
package org.devio.takephoto.compress;

public class CompressConfig {
}
