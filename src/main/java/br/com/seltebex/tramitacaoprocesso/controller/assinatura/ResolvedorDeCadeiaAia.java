package br.com.seltebex.tramitacaoprocesso.controller.assinatura;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Completa a cadeia de certificados de assinatura seguindo a extensao AIA
 * (<i>Authority Information Access</i>, RFC 5280), que carrega a URL do
 * certificado emissor.
 *
 * <p>Os emissores baixados ficam em cache de processo: cada URL e baixada uma
 * vez so. E best-effort -- falha de rede ou conteudo ilegivel nao gera erro,
 * so deixa a cadeia como estava disponivel. Nao ha consulta de revogacao
 * (CRL/OCSP).</p>
 */
public final class ResolvedorDeCadeiaAia {

	private static final Logger log = LoggerFactory.getLogger(ResolvedorDeCadeiaAia.class);

	/** Timeout de conexao e de leitura, em ms. */
	private static final int TIMEOUT_MS = 5_000;

	/** Teto de niveis percorridos acima do titular. */
	private static final int LIMITE_DE_NIVEIS = 10;

	/** Teto de bytes lidos por resposta (1 MiB). */
	private static final int LIMITE_DE_BYTES = 1024 * 1024;

	/** Certificados baixados, por URL do AIA. */
	private static final Map<String, List<X509Certificate>> CACHE = new ConcurrentHashMap<>();

	private ResolvedorDeCadeiaAia() {
	}

	/**
	 * Completa a cadeia do titular: parte dos certificados informados e, quando
	 * um emissor falta, segue o AIA ate uma raiz. Emissor ja presente na cadeia
	 * informada nao custa nenhum download.
	 *
	 * @param titular certificado do titular
	 * @param cadeiaInformada cadeia informada, sem ordem garantida
	 * @return cadeia na ordem titular-&gt;raiz, sem duplicatas; nunca vazia se o
	 *         titular nao era nulo
	 */
	public static List<X509Certificate> completar(X509Certificate titular, List<X509Certificate> cadeiaInformada) {
		if (titular == null)
			return cadeiaInformada == null ? List.of() : List.copyOf(cadeiaInformada);

		// Keyed by subject name, in insertion order. The holder goes in first and putIfAbsent
		// keeps the first certificate per subject, so a supplied certificate with the holder's
		// subject never replaces it.
		Map<X500Principal, X509Certificate> conhecidos = new LinkedHashMap<>();
		conhecidos.put(titular.getSubjectX500Principal(), titular);
		if (cadeiaInformada != null)
			cadeiaInformada.stream()
					.filter(Objects::nonNull)
					.forEach(c -> conhecidos.putIfAbsent(c.getSubjectX500Principal(), c));

		List<X509Certificate> cadeia = new ArrayList<>();
		cadeia.add(titular);
		X509Certificate atual = titular;
		// At most LIMITE_DE_NIVEIS issuers are appended, so the result holds at most 11
		// certificates. A self-issued certificate ends the walk before any lookup.
		for (int nivel = 0; nivel < LIMITE_DE_NIVEIS && !ehRaiz(atual); nivel++) {
			X509Certificate emissor = conhecidos.get(atual.getIssuerX500Principal());
			if (emissor == null) {
				coletarDoAia(atual, conhecidos);
				emissor = conhecidos.get(atual.getIssuerX500Principal());
			}
			if (emissor == null) {
				log.warn("Nao foi possivel completar a cadeia acima de '{}'. O CMS sai com a cadeia disponivel.",
						atual.getSubjectX500Principal().getName());
				break;
			}
			// Stops issuer names that loop, such as A issued by B and B issued by A, which would
			// otherwise repeat until the level limit.
			if (emissor.equals(atual) || cadeia.contains(emissor))
				break; // autoassinado ou ciclo -- nada acima para buscar
			cadeia.add(emissor);
			atual = emissor;
		}
		return cadeia;
	}

	private static boolean ehRaiz(X509Certificate certificado) {
		return certificado.getSubjectX500Principal().equals(certificado.getIssuerX500Principal());
	}

	/**
	 * Baixa os certificados nas URLs do AIA e os incorpora aos conhecidos.
	 * Para na primeira URL que traga o emissor do certificado.
	 */
	private static void coletarDoAia(X509Certificate certificado, Map<X500Principal, X509Certificate> conhecidos) {
		for (String url : urlsDoEmissor(certificado)) {
			// An empty result is cached too, so a URL that failed or returned nothing is not
			// fetched again while the process runs. Other threads asking for the same URL wait
			// while it downloads.
			CACHE.computeIfAbsent(url, ResolvedorDeCadeiaAia::baixar)
					.forEach(c -> conhecidos.putIfAbsent(c.getSubjectX500Principal(), c));
			// Once one URL supplies the issuer, the remaining URLs are not fetched.
			if (conhecidos.containsKey(certificado.getIssuerX500Principal()))
				return;
		}
	}

	/**
	 * URLs http/https de certificado emissor (acesso {@code id-ad-caIssuers}) na
	 * extensao AIA do certificado. Vazio quando o certificado nao traz a extensao
	 * ou ela e ilegivel.
	 */
	static List<String> urlsDoEmissor(X509Certificate certificado) {
		byte[] extensao = certificado.getExtensionValue(Extension.authorityInfoAccess.getId());
		if (extensao == null)
			return List.of();
		try {
			// getExtensionValue returns the value still wrapped in a DER OCTET STRING, so it is
			// unwrapped before being parsed as AIA.
			ASN1Primitive conteudo = ASN1Primitive.fromByteArray(
					ASN1OctetString.getInstance(extensao).getOctets());
			List<String> urls = new ArrayList<>();
			for (AccessDescription acesso : AuthorityInformationAccess.getInstance(conteudo).getAccessDescriptions()) {
				if (AccessDescription.id_ad_caIssuers.equals(acesso.getAccessMethod())) {
					GeneralName nome = acesso.getAccessLocation();
					if (nome.getTagNo() == GeneralName.uniformResourceIdentifier) { // URI
						String url = nome.getName().toString();
						// Only HTTP locations are kept; LDAP and other schemes are skipped.
						if (url.startsWith("http://") || url.startsWith("https://"))
							urls.add(url);
					}
				}
			}
			return urls;
		} catch (RuntimeException | IOException e) {
			log.warn("AIA ilegivel em '{}'.", certificado.getSubjectX500Principal().getName(), e);
			return List.of();
		}
	}

	private static List<X509Certificate> baixar(String url) {
		try {
			HttpURLConnection conexao = (HttpURLConnection) URI.create(url).toURL().openConnection();
			conexao.setConnectTimeout(TIMEOUT_MS);
			conexao.setReadTimeout(TIMEOUT_MS);
			conexao.setInstanceFollowRedirects(true);
			try (InputStream entrada = conexao.getInputStream()) {
				// Reads at most 1 MiB. A larger response is cut off and normally fails to parse,
				// which gives an empty list.
				byte[] bytes = entrada.readNBytes(LIMITE_DE_BYTES);
				return lerCertificados(bytes);
			} finally {
				conexao.disconnect();
			}
		} catch (Exception e) {
			log.warn("Falha ao baixar o emissor em '{}': {}", url, e.toString());
			return List.of();
		}
	}

	/**
	 * Interpreta a resposta como certificados X.509 (DER, PEM ou lote
	 * {@code PKCS#7}). Conteudo ilegivel resulta em lista vazia.
	 */
	static List<X509Certificate> lerCertificados(byte[] bytes) {
		if (bytes == null || bytes.length == 0)
			return List.of();
		try {
			CertificateFactory fabrica = CertificateFactory.getInstance("X.509");
			Collection<? extends Certificate> lidos = fabrica.generateCertificates(new ByteArrayInputStream(bytes));
			List<X509Certificate> certificados = new ArrayList<>();
			// Entries that are not X.509 are dropped.
			lidos.stream()
					.filter(X509Certificate.class::isInstance)
					.map(X509Certificate.class::cast)
					.forEach(certificados::add);
			return certificados;
		} catch (Exception e) {
			log.warn("Conteudo devolvido pelo AIA nao e um certificado legivel: {}", e.toString());
			return List.of();
		}
	}
}
