/*
 * Shared constants: grid column count, also the row step for keyboard moves.
 */
package vn.garrifen.okaralauncher

const val GRID_SPAN_COUNT = 5
const val POSITION_FILE_NAME = "position.txt"
