// Replacement for PRDownloader's Error: own code written from this project's callers (which read no member).
package com.downloader;

/**
 * Empty in this stub, while PRDownloader's Error reports isServerError() and isConnectionError().
 */
public class Error {
}
