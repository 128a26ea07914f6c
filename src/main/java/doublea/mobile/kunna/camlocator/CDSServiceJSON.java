package doublea.mobile.kunna.camlocator;

import IS_Service.IS_Photostamp;

import ObjectClass.GetDataModels;

import org.json.JSONArray;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Calls of the service's GetData endpoint whose answer is JSON text. Each returns the service's
 * text, or null when the call fails.
 */
public class CDSServiceJSON {

    public String GetData(String Ticket, String Ref, String User, String DataType) {
        return CallGetData(Ticket, Ref, User, DataType);
    }

    /**
     * This makes the same call as GetData. Only the name differs.
     */
    public String checkRef(String Ticket, String Ref, String User, String DataType) {
        return CallGetData(Ticket, Ref, User, DataType);
    }

    /**
     * The list goes to the service as the Ref, in JSON array text.
     */
    public String GetData2(String Ticket, String User, String DataType, ArrayList<String> list) {
        // A list of "A" and "B" is sent as the Ref text ["A","B"].
        return CallGetData(Ticket, new JSONArray(list).toString(), User, DataType);
    }

    private String CallGetData(String Ticket, String Ref, String User, String DataType) {
        GetDataModels models = new GetDataModels();
        models.Ticket = Ticket;
        models.Ref = Ref;
        models.User = User;
        models.DataType = DataType;

        IS_Photostamp IS = new IS_Photostamp();
        String Result = null;
        try {
            Result = IS.GetData(models);
        } catch (IOException e) {
            // Only IOException is caught, leaving Result null. Other exceptions reach the caller.
            e.printStackTrace();
        }
        return Result;
    }
}
