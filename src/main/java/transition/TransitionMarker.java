/*
 * Empty package-private interface with no members.
 */
package transition;

interface TransitionMarker {
}
