/*
 * Singleton that issues tokens as decimal strings of SecureRandom longs, with negative draws
 * negated; for example, a draw of -42 yields "42".
 */
package hk.calvonor.csis.biosphere.webservices.server;

import java.security.SecureRandom;
import java.util.Random;

public class SecurityTokenGenerator {
  private static SecurityTokenGenerator instance;
  private Random random;
  public static synchronized SecurityTokenGenerator getInstance(){
    if(instance == null){
      instance = new SecurityTokenGenerator();
    }
    return instance;
  }

  private SecurityTokenGenerator(){
    random = new SecureRandom();
  }
  public String getSecurityToken(){
    long tmp = random.nextLong();
    if(tmp < 0){
      tmp = tmp * -1;
    }
    return String.valueOf(tmp);
  }
}
