/*
 * Stand-in for the outside earth mover's distance service that
 * symetia.SetOfEmbeddingsTextRepresentation posts to at http://localhost:33222/emd.
 * It takes {"v1": [...], "v2": [...], "m": [[...]]} and answers {"result": <distance>},
 * solving the transport problem as a linear programme.
 */
package emd;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.optim.linear.LinearConstraint;
import org.apache.commons.math3.optim.linear.LinearConstraintSet;
import org.apache.commons.math3.optim.linear.LinearObjectiveFunction;
import org.apache.commons.math3.optim.linear.NonNegativeConstraint;
import org.apache.commons.math3.optim.linear.Relationship;
import org.apache.commons.math3.optim.linear.SimplexSolver;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

public class EmdServer {

  public static void main(String[] args) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 33222), 0);
    server.createContext("/emd", EmdServer::handle);
    server.start();
  }

  static void handle(HttpExchange exchange) throws IOException {
    ObjectMapper mapper = new ObjectMapper();
    JsonNode request = mapper.readTree(exchange.getRequestBody());
    double result = emd(mapper.convertValue(request.get("v1"), double[].class),
            mapper.convertValue(request.get("v2"), double[].class),
            mapper.convertValue(request.get("m"), double[][].class));
    byte[] reply = mapper.writeValueAsBytes(Map.of("result", result));
    exchange.getResponseHeaders().add("Content-Type", "application/json");
    exchange.sendResponseHeaders(200, reply.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(reply);
    }
  }

  /**
   * The minimum of the sum of flow f[i][j] times m[i][j], over flows f[i][j] >= 0 whose row i sums
   * to v1[i] and whose column j sums to v2[j].
   */
  static double emd(double[] v1, double[] v2, double[][] m) {
    int n = v1.length;
    double[] cost = new double[n * n];
    List<LinearConstraint> constraints = new ArrayList<>();
    for (int i = 0; i < n; i++) {
      double[] row = new double[n * n];
      double[] column = new double[n * n];
      for (int j = 0; j < n; j++) {
        cost[i * n + j] = m[i][j];
        row[i * n + j] = 1;
        column[j * n + i] = 1;
      }
      constraints.add(new LinearConstraint(row, Relationship.EQ, v1[i]));
      constraints.add(new LinearConstraint(column, Relationship.EQ, v2[i]));
    }
    return new SimplexSolver().optimize(new LinearObjectiveFunction(cost, 0),
            new LinearConstraintSet(constraints), GoalType.MINIMIZE, new NonNegativeConstraint(true)).getValue();
  }
}
