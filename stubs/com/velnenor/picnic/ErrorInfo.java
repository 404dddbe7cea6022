// Stand-in for com.velnenor.picnic.ErrorInfo of the maker's image library (no registry serves it):
// handed to the listeners of a failed load; the code reads nothing from it.
package com.velnenor.picnic;

public class ErrorInfo {
}
