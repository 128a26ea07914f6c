/*
 * Declares a class with no fields or methods; it only supplies a type.
 */
package new_camera

class VisionImageue10 {

}
