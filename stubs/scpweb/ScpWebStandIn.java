/*
 * Stand-in for the maker's accounting web system ("SCP Web", the Web Plano back end), which is not
 * available and is not rebuilt here. A small separate HTTP program for local runs and tests,
 * written from the program's two callers only and answering only what they call:
 * - controlador/integracao/web/pessoa/ws/PessoaContabilidadeWebControlador (through
 *   webservice/IntegradorWeb): GET /pessoa?filter=... (people by document), POST /pessoa,
 *   PUT /pessoa/{codigo}/codigo, and GET /parametro_config_valor?filter=... (configuration values);
 * - controller/utilitarios/SessaoWebPlano: POST /auth/login, PUT /auth/token, GET /auth/entidade,
 *   GET /auth/exercicio, POST, GET and DELETE /auth/sessao[/{idToken}], GET /auth/modulo and
 *   GET /parametro_config_valor/filtro.
 * People and sessions are kept in memory, until it stops; as the real system shares the SCP
 * database, each person created or updated is also written there (PESSOA and PESSOAFISICA or
 * PESSOAJURIDICA of bdUrl2, through the PostgreSQL JDBC driver on the class path), where the
 * program reads it back. Entities, exercises, modules and
 * configuration values come from the data file stubs/scpweb/dados.json. Sign-in is a plain
 * stand-in: any key logs in, as the user of the data file; the tokens are its own.
 *
 * Run from the project root:   java -cp <postgresql.jar> stubs/scpweb/ScpWebStandIn.java [port] [dados.json]
 * Port 7020 by default, the one database 2 names (WEB_PARAMETRO INTEGRACAO_WEB_URL_PRODUCAO in
 * stubs/scp/schema.sql). When the program's configuration (found as ConfiguracaoFactory finds it)
 * sets integracaoWebToken, /pessoa and /parametro_config_valor require it in Authorization.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;

public class ScpWebStandIn {

	static Map<String, Object> usuario;
	static List<Map<String, Object>> entidades, exercicios, modulos, parametros;
	static String tokenIntegracao;
	static Properties config = new Properties();
	static long proximoCodigo;
	static final List<Map<String, Object>> pessoas = new ArrayList<>();
	/** Sign-ins by tokenUuid: token, tokenJwt and the claims the token updates gave it. */
	static final Map<String, Map<String, Object>> logins = new HashMap<>();
	/** Saved sessions by idToken (the tokenUuid of their sign-in). */
	static final Map<String, Map<String, Object>> sessoes = new HashMap<>();

	public static void main(String[] args) throws Exception {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : 7020;
		Map<String, Object> dados = obj(new Json(Files.readString(Path.of(args.length > 1 ? args[1] : "stubs/scpweb/dados.json"))).valor());
		usuario = obj(dados.get("usuario"));
		entidades = lista(dados.get("entidades"));
		exercicios = lista(dados.get("exercicios"));
		modulos = lista(dados.get("modulos"));
		parametros = lista(dados.get("parametros"));
		proximoCodigo = ((Number) dados.get("proximoCodigo")).longValue();
		Path config = Path.of(caminhoConfig());
		if (Files.exists(config)) {
			Properties p = ScpWebStandIn.config;
			try (InputStream in = Files.newInputStream(config)) {
				p.load(in);
			}
			tokenIntegracao = p.getProperty("integracaoWebToken", "").isBlank() ? null : p.getProperty("integracaoWebToken");
		}

		HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", porta), 0);
		servidor.createContext("/", ScpWebStandIn::atender);
		servidor.setExecutor(Executors.newFixedThreadPool(4));
		servidor.start();
		System.out.println("SCP Web stand-in on http://localhost:" + servidor.getAddress().getPort());
	}

	static String caminhoConfig() {
		String c = System.getProperty("tramitacaoprocesso.config");
		if (c == null || c.isBlank()) {
			c = System.getenv("TRAMITACAOPROCESSO_CONFIG");
		}
		return c == null || c.isBlank() ? "tramitacaoprocesso.properties" : c;
	}

	record Resposta(int status, Object corpo) {
	}

	static void atender(HttpExchange troca) throws IOException {
		Resposta resposta;
		try {
			String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (ScpWebStandIn.class) {
				resposta = rotear(troca, parametros(troca.getRequestURI().getRawQuery()), corpo);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			resposta = new Resposta(400, mapa("sucesso", false, "mensagem", String.valueOf(e.getMessage())));
		}
		byte[] bytes = resposta.corpo() == null ? new byte[0] : Json.escrever(resposta.corpo()).getBytes(StandardCharsets.UTF_8);
		troca.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		troca.sendResponseHeaders(resposta.status(), bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = troca.getResponseBody()) {
			out.write(bytes);
		}
	}

	static Resposta rotear(HttpExchange troca, Map<String, String> q, String corpo) {
		String metodo = troca.getRequestMethod();
		String[] s = troca.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
		if (s[0].equals("pessoa") || (s[0].equals("parametro_config_valor") && s.length == 1)) {
			if (tokenIntegracao != null && !tokenIntegracao.equals(troca.getRequestHeaders().getFirst("Authorization"))) {
				return new Resposta(401, null);
			}
		} else if (!(s.length == 2 && s[1].equals("login")) && !(s.length == 3 && metodo.equals("GET"))) {
			// Everything of the session flow but the sign-in and the look-up of a session needs the
			// token pair of a sign-in.
			if (login(troca) == null) {
				return new Resposta(401, null);
			}
		}
		String rota = metodo + " " + s[0] + (s.length > 1 ? "/" + (s[1].matches("\\d+") ? "{codigo}" : s[1]) : "") + (s.length > 2 ? "/" + (s[0].equals("pessoa") ? s[2] : "{id}") : "");
		switch (rota) {
		case "GET pessoa":
			return new Resposta(200, pagina(filtrar(pessoas, q.get("filter")), q));
		case "POST pessoa": {
			Map<String, Object> pessoa = obj(new Json(corpo).valor());
			// The code the caller sends is the person's code in the SCP database and is kept: a
			// person held under it here gets a code of its own. Without one, the next of its own,
			// from "proximoCodigo" of the data file, free in the SCP database.
			Number codigo = (Number) pessoa.get("codigo");
			Map<String, Object> outra = codigo == null ? null : pessoaPorCodigo(codigo.longValue());
			if (outra != null) {
				outra.put("codigo", codigoProprio());
			}
			if (codigo == null) {
				pessoa.put("codigo", codigoProprio());
			}
			pessoa.put("uuid", UUID.randomUUID().toString());
			pessoas.add(pessoa);
			gravarNoScp(pessoa);
			return new Resposta(201, mapa("sucesso", true, "dados", resumo(pessoa)));
		}
		case "PUT pessoa/{codigo}/codigo": {
			Map<String, Object> pessoa = pessoaPorCodigo(Long.parseLong(s[1]));
			if (pessoa == null) {
				return new Resposta(404, mapa("sucesso", false, "mensagem", "Pessoa " + s[1] + " não encontrada."));
			}
			Map<String, Object> nova = obj(new Json(corpo).valor());
			nova.put("codigo", pessoa.get("codigo"));
			nova.put("uuid", pessoa.get("uuid"));
			pessoa.clear();
			pessoa.putAll(nova);
			gravarNoScp(pessoa);
			return new Resposta(200, mapa("sucesso", true, "dados", resumo(pessoa)));
		}
		case "GET parametro_config_valor":
			return new Resposta(200, pagina(filtrar(parametros, q.get("filter")), q));
		case "GET parametro_config_valor/filtro": {
			List<Map<String, Object>> r = new ArrayList<>();
			for (Map<String, Object> p : parametros) {
				if (igual(p.get("municipioCliente"), cabecalho(troca, "x-county-client-uuid"))
						&& (p.get("entidade") == null || igual(p.get("entidade"), cabecalho(troca, "x-entity-uuid")))
						&& (q.get("tipo") == null || igual(obj(obj(p.get("parametroConfig")).get("parametroConfigTipo")).get("nome"), q.get("tipo")))) {
					r.add(p);
				}
			}
			return new Resposta(200, pagina(r, q));
		}
		case "POST auth/login": {
			String tokenUuid = UUID.randomUUID().toString();
			Map<String, Object> login = mapa("token", UUID.randomUUID().toString(), "claims", mapa("usuarioUuid", usuario.get("uuid")));
			login.put("tokenJwt", jwt(obj(login.get("claims"))));
			logins.put(tokenUuid, login);
			return new Resposta(200, mapa("dados", mapa("token", login.get("token"), "tokenJwt", login.get("tokenJwt"), "tokenUuid", tokenUuid,
					"uuid", usuario.get("uuid"), "nome", usuario.get("nome"), "cpf", usuario.get("cpf"), "email", usuario.get("email"))));
		}
		case "PUT auth/token": {
			Map<String, Object> form = obj(new Json(corpo).valor());
			Map<String, Object> login = logins.get(String.valueOf(form.remove("tokenUuid")));
			if (login != login(troca)) {
				return new Resposta(403, null);
			}
			obj(login.get("claims")).putAll(form);
			login.put("tokenJwt", jwt(obj(login.get("claims"))));
			return new Resposta(200, mapa("dados", mapa("tokenJwt", login.get("tokenJwt"))));
		}
		case "GET auth/entidade":
			return new Resposta(200, pagina(com(entidades, "municipioClienteUuid", obj(login(troca).get("claims")).get("municipioUuid")), q));
		case "GET auth/exercicio":
			return new Resposta(200, pagina(com(exercicios, "entidadeUuid", obj(login(troca).get("claims")).get("entidadeUuid")), q));
		case "GET auth/modulo":
			return logins.containsKey(cabecalho(troca, "x-token-id")) ? new Resposta(200, pagina(modulos, q)) : new Resposta(403, null);
		case "POST auth/sessao": {
			Map<String, Object> sessao = obj(new Json(corpo).valor());
			if (logins.get(String.valueOf(sessao.get("tokenUuid"))) != login(troca)) {
				return new Resposta(403, null);
			}
			sessao.put("idToken", sessao.get("tokenUuid"));
			sessoes.put((String) sessao.get("idToken"), sessao);
			return new Resposta(201, mapa("dados", sessao));
		}
		case "GET auth/sessao/{id}": {
			Map<String, Object> sessao = sessoes.get(s[2]);
			return sessao == null ? new Resposta(404, mapa("dados", null)) : new Resposta(200, mapa("dados", sessao));
		}
		case "DELETE auth/sessao/{id}": {
			if (!sessoes.containsKey(s[2])) {
				return new Resposta(404, null);
			}
			if (logins.get(s[2]) != login(troca)) {
				return new Resposta(403, null);
			}
			sessoes.remove(s[2]);
			logins.remove(s[2]);
			return new Resposta(204, null);
		}
		default:
			return new Resposta(404, null);
		}
	}

	/** The sign-in whose token and current tokenJwt the request carries (Authorization, authorization-jwt). */
	static Map<String, Object> login(HttpExchange troca) {
		for (Map<String, Object> login : logins.values()) {
			if (igual(login.get("token"), cabecalho(troca, "Authorization")) && igual(login.get("tokenJwt"), cabecalho(troca, "authorization-jwt"))) {
				return login;
			}
		}
		return null;
	}

	/** A token of its own: the claims, base64url, and a random part. */
	static String jwt(Map<String, Object> claims) {
		Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
		return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
				+ b64.encodeToString(Json.escrever(claims).getBytes(StandardCharsets.UTF_8)) + "." + UUID.randomUUID();
	}

	/** The next code held neither here nor in the SCP database. */
	static long codigoProprio() {
		while (pessoaPorCodigo(proximoCodigo) != null || noScp(proximoCodigo)) {
			proximoCodigo++;
		}
		return proximoCodigo++;
	}

	static Map<String, Object> pessoaPorCodigo(long codigo) {
		for (Map<String, Object> p : pessoas) {
			if (((Number) p.get("codigo")).longValue() == codigo) {
				return p;
			}
		}
		return null;
	}

	/** Writes the person in the SCP database (database 2): PESSOA, and PESSOAFISICA or PESSOAJURIDICA. */
	static void gravarNoScp(Map<String, Object> p) {
		long tipo = ((Number) p.get("tipoPessoaId")).longValue();
		boolean fisica = tipo == 1 || tipo == 3;
		Map<String, Object> endereco = lista(p.get("enderecos")).isEmpty() ? Map.of() : obj(lista(p.get("enderecos")).get(0));
		Map<String, Object> email = lista(p.get("emails")).isEmpty() ? Map.of() : obj(lista(p.get("emails")).get(0));
		Map<String, String> telefones = new HashMap<>();
		for (Object t : lista(p.get("telefones"))) {
			telefones.put(String.valueOf(obj(t).get("tipoTelefoneNome")), (String) obj(t).get("numero"));
		}
		try (Connection scp = conectarScp()) {
			executar(scp, "INSERT INTO PESSOA (CODPESSOA, NOME, ENDERECO, NUMERO, COMPLEMENTO, BAIRRO, CIDADE, UF, CEP, EMAIL, TELEFONE, CELULAR, DIGITO, "
					+ "ENDERECOWEB, CODTIPOPESSOA, EHESTRANGEIRO, DOCESTRANGEIRO, ISUSUARIONFSE, DATACRIACAO, DATAATUALIZACAO) "
					+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, '0', NOW(), NOW()) ON CONFLICT (CODPESSOA) DO UPDATE SET NOME = EXCLUDED.NOME, "
					+ "ENDERECO = EXCLUDED.ENDERECO, NUMERO = EXCLUDED.NUMERO, COMPLEMENTO = EXCLUDED.COMPLEMENTO, BAIRRO = EXCLUDED.BAIRRO, CIDADE = EXCLUDED.CIDADE, "
					+ "UF = EXCLUDED.UF, CEP = EXCLUDED.CEP, EMAIL = EXCLUDED.EMAIL, TELEFONE = EXCLUDED.TELEFONE, CELULAR = EXCLUDED.CELULAR, "
					+ "ENDERECOWEB = EXCLUDED.ENDERECOWEB, DATAATUALIZACAO = NOW()",
					p.get("codigo"), p.get("nome"), endereco.get("endereco"), endereco.get("numero"), endereco.get("complemento"), endereco.get("bairro"),
					endereco.get("cidade"), endereco.get("uf"), endereco.get("cep"), email.get("email"), telefones.get("Fixo"), telefones.get("Celular"),
					p.get("digitoVerificador"), p.get("enderecoWeb"), fisica ? 1 : 2, tipo > 2 ? "1" : "0", tipo > 2 ? p.get("documento") : null);
			if (fisica) {
				executar(scp, "INSERT INTO PESSOAFISICA (CODPESSOA, CPF, NOMESOCIAL, DATANASCIMENTO, TPSEXO, TPMODELOCNH) VALUES (?, ?, ?, CAST(NULLIF(?, '') AS TIMESTAMP), 0, 0) "
						+ "ON CONFLICT (CODPESSOA) DO UPDATE SET NOMESOCIAL = EXCLUDED.NOMESOCIAL, DATANASCIMENTO = EXCLUDED.DATANASCIMENTO", p.get("codigo"),
						tipo == 1 ? p.get("documento") : null, obj(p.get("pessoaFisica")).get("nomeSocial"), obj(p.get("pessoaFisica")).get("dataNascimento"));
			} else {
				Map<String, Object> pj = obj(p.get("pessoaJuridica"));
				executar(scp, "INSERT INTO PESSOAJURIDICA (CODPESSOA, CNPJ, INSCRICAOESTADUAL, INSCRICAOMUNICIPAL, NOMEFANTASIA, OBJETOSOCIAL) VALUES (?, ?, ?, ?, ?, ?) "
						+ "ON CONFLICT (CODPESSOA) DO UPDATE SET INSCRICAOESTADUAL = EXCLUDED.INSCRICAOESTADUAL, INSCRICAOMUNICIPAL = EXCLUDED.INSCRICAOMUNICIPAL, "
						+ "NOMEFANTASIA = EXCLUDED.NOMEFANTASIA, OBJETOSOCIAL = EXCLUDED.OBJETOSOCIAL", p.get("codigo"), tipo == 2 ? p.get("documento") : "",
						pj.get("inscricaoEstadual"), pj.get("inscricaoMunicipal"), pj.get("nomeFantasia"), pj.get("objetoSocial"));
			}
		} catch (SQLException e) {
			throw new IllegalStateException("SCP database: " + e.getMessage(), e);
		}
	}

	static boolean noScp(long codigo) {
		try (Connection scp = conectarScp(); PreparedStatement ps = scp.prepareStatement("SELECT 1 FROM PESSOA WHERE CODPESSOA = ?")) {
			ps.setLong(1, codigo);
			return ps.executeQuery().next();
		} catch (SQLException e) {
			throw new IllegalStateException("SCP database: " + e.getMessage(), e);
		}
	}

	static Connection conectarScp() throws SQLException {
		return DriverManager.getConnection(config.getProperty("bdUrl2"), config.getProperty("bdUsuario2"), config.getProperty("bdSenha2"));
	}

	static void executar(Connection banco, String sql, Object... valores) throws SQLException {
		try (PreparedStatement ps = banco.prepareStatement(sql)) {
			for (int i = 0; i < valores.length; i++) {
				ps.setObject(i + 1, valores[i] instanceof Long n ? Integer.valueOf(n.intValue()) : valores[i]);
			}
			ps.executeUpdate();
		}
	}

	static Map<String, Object> resumo(Map<String, Object> pessoa) {
		if (pessoa.get("dataInclusaoTce") == null) {
			pessoa.put("dataInclusaoTce", Instant.now().toString());
		}
		return mapa("uuid", pessoa.get("uuid"), "dataInclusaoTce", pessoa.get("dataInclusaoTce"), "codigo", pessoa.get("codigo"),
				"digitoVerificador", pessoa.get("digitoVerificador"), "tipoPessoaId", pessoa.get("tipoPessoaId"));
	}

	/**
	 * The filter of the callers, a JSON list [campo, operador, valor, "or"|"and", campo, ...] read
	 * from left to right; operators "=" and "contains". documento11, documento12 and documento14
	 * all name the person's document, customerMunicipalityUuid the value's municipality.
	 */
	static List<Map<String, Object>> filtrar(List<Map<String, Object>> itens, String filtro) {
		if (filtro == null) {
			return itens;
		}
		List<Object> f = lista(new Json(filtro).valor());
		List<Map<String, Object>> r = new ArrayList<>();
		for (Map<String, Object> item : itens) {
			boolean aceito = false;
			for (int i = 0; i + 2 < f.size(); i += 4) {
				String campo = String.valueOf(f.get(i));
				campo = campo.matches("documento\\d+") ? "documento" : campo.equals("customerMunicipalityUuid") ? "municipioCliente" : campo;
				Object valor = item.get(campo);
				String procurado = String.valueOf(f.get(i + 2));
				boolean atende = valor != null && (f.get(i + 1).equals("contains") ? valor.toString().contains(procurado) : valor.toString().equals(procurado));
				aceito = i == 0 ? atende : "and".equals(f.get(i - 1)) ? aceito && atende : aceito || atende;
			}
			if (aceito) {
				r.add(item);
			}
		}
		return r;
	}

	/** {"data": [...], "totalCount": n, "sucesso": true}, skip and take (0 or none: all) applied. */
	static Map<String, Object> pagina(List<Map<String, Object>> itens, Map<String, String> q) {
		int skip = Integer.parseInt(q.getOrDefault("skip", "0"));
		int take = Integer.parseInt(q.getOrDefault("take", "0"));
		int fim = take <= 0 ? itens.size() : Math.min(itens.size(), skip + take);
		return mapa("data", new ArrayList<>(itens.subList(Math.min(skip, itens.size()), Math.max(fim, Math.min(skip, itens.size())))),
				"totalCount", itens.size(), "sucesso", true);
	}

	static List<Map<String, Object>> com(List<Map<String, Object>> itens, String campo, Object valor) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Map<String, Object> item : itens) {
			if (igual(item.get(campo), valor)) {
				r.add(item);
			}
		}
		return r;
	}

	static String cabecalho(HttpExchange troca, String nome) {
		return troca.getRequestHeaders().getFirst(nome);
	}

	static boolean igual(Object a, Object b) {
		return a != null && b != null && a.toString().equals(b.toString());
	}

	// ---- small helpers (as in stubs/conta/ContaStandIn.java) ----

	static Map<String, String> parametros(String query) {
		Map<String, String> r = new HashMap<>();
		if (query != null) {
			for (String par : query.split("&")) {
				int i = par.indexOf('=');
				if (i > 0) {
					r.put(URLDecoder.decode(par.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return r;
	}

	static Map<String, Object> mapa(Object... chavesEValores) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < chavesEValores.length; i += 2) {
			m.put((String) chavesEValores[i], chavesEValores[i + 1]);
		}
		return m;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> obj(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> lista(Object o) {
		return o instanceof List ? (List<T>) o : new ArrayList<>();
	}

	/** Minimal JSON reader (objects as LinkedHashMap, arrays as ArrayList, numbers as Long/Double) and writer. */
	static final class Json {
		private final String t;
		private int i;

		Json(String texto) {
			this.t = texto;
		}

		Object valor() {
			espacos();
			if (i >= t.length()) {
				return null;
			}
			char c = t.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				espacos();
				if (t.charAt(i) == '}') {
					i++;
					return m;
				}
				do {
					espacos();
					String k = texto();
					espacos();
					i++; // ':'
					m.put(k, valor());
					espacos();
				} while (t.charAt(i++) == ',');
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				espacos();
				if (t.charAt(i) == ']') {
					i++;
					return l;
				}
				do {
					l.add(valor());
					espacos();
				} while (t.charAt(i++) == ',');
				return l;
			}
			if (c == '"') {
				return texto();
			}
			int inicio = i;
			while (i < t.length() && ",}] \t\r\n".indexOf(t.charAt(i)) < 0) {
				i++;
			}
			String p = t.substring(inicio, i);
			return switch (p) {
			case "true" -> Boolean.TRUE;
			case "false" -> Boolean.FALSE;
			case "null" -> null;
			default -> p.matches("-?\\d+") ? (Object) Long.valueOf(p) : (Object) Double.valueOf(p);
			};
		}

		private String texto() {
			StringBuilder sb = new StringBuilder();
			i++; // opening quote
			for (char c; (c = t.charAt(i++)) != '"';) {
				if (c == '\\') {
					c = t.charAt(i++);
					switch (c) {
					case 'n' -> sb.append('\n');
					case 't' -> sb.append('\t');
					case 'r' -> sb.append('\r');
					case 'b' -> sb.append('\b');
					case 'f' -> sb.append('\f');
					case 'u' -> {
						sb.append((char) Integer.parseInt(t.substring(i, i + 4), 16));
						i += 4;
					}
					default -> sb.append(c);
					}
				} else {
					sb.append(c);
				}
			}
			return sb.toString();
		}

		private void espacos() {
			while (i < t.length() && Character.isWhitespace(t.charAt(i))) {
				i++;
			}
		}

		static String escrever(Object o) {
			if (o == null) {
				return "null";
			}
			if (o instanceof String s) {
				StringBuilder sb = new StringBuilder("\"");
				for (char c : s.toCharArray()) {
					if (c == '"' || c == '\\') {
						sb.append('\\').append(c);
					} else if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
				}
				return sb.append('"').toString();
			}
			if (o instanceof Map<?, ?> m) {
				StringBuilder sb = new StringBuilder("{");
				for (Map.Entry<?, ?> e : m.entrySet()) {
					sb.append(sb.length() > 1 ? "," : "").append(escrever(String.valueOf(e.getKey()))).append(':').append(escrever(e.getValue()));
				}
				return sb.append('}').toString();
			}
			if (o instanceof List<?> l) {
				StringBuilder sb = new StringBuilder("[");
				for (Object v : l) {
					sb.append(sb.length() > 1 ? "," : "").append(escrever(v));
				}
				return sb.append(']').toString();
			}
			return String.valueOf(o);
		}
	}
}
