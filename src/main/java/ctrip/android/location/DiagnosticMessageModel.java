package ctrip.android.location;

/** The location SDK's diagnosis of a failed fix, handed to listeners with the failure. */
public class DiagnosticMessageModel {
    public int diagnosticLocType;
    public int diagnosticType;
    public String diagnosticMessage;

    public DiagnosticMessageModel(int diagnosticLocType, int diagnosticType, String diagnosticMessage) {
        this.diagnosticLocType = diagnosticLocType;
        this.diagnosticType = diagnosticType;
        this.diagnosticMessage = diagnosticMessage;
    }
}
