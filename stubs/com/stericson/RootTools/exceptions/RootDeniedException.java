// Stand-in for the rooted phone's su shell (RootTools): thrown when root is refused.
package com.stericson.RootTools.exceptions;

public class RootDeniedException extends Exception {
}
