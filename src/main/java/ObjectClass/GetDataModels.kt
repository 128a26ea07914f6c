/*
 * Mutable holder of four nullable strings, exposed to Java as public fields.
 */
package ObjectClass

class GetDataModels {
   @JvmField var DataType:String?=null
    @JvmField var Ticket:String?=null
    @JvmField var Ref:String?=null
    @JvmField var User:String?=null
}
