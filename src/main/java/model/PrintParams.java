package model;

/** The settings one print call is made with; a ticket printer's own settings apply where it carries none. */
public class PrintParams {
}
