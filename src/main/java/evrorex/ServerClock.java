package evrorex;

//internal data model
public class ServerClock {
   public long timeOffset;
   public String clientIp;
}
