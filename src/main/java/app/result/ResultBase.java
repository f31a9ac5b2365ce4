/*
 * Abstract subclass of ResultRoot that adds no members of its own.
 */
package app.result;

public abstract class ResultBase extends ResultRoot {}
