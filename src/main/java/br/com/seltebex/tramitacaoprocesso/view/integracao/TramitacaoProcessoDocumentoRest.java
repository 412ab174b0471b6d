package br.com.seltebex.tramitacaoprocesso.view.integracao;

import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.tramitacaoprocesso.controller.integracao.documento.DocumentoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.integracao.documento.DocumentoRetornoVO;
import br.com.seltebex.tramitacaoprocesso.controller.integracao.documento.DocumentoVO;
import br.com.seltebex.tramitacaoprocesso.view.TramitacaoProcessoBaseRest;

import java.util.UUID;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Rest responsável por cadastrar e retornar informações sobre documentos de processos.
 */
@RestController
@RequestMapping("/integracao")
public class TramitacaoProcessoDocumentoRest extends TramitacaoProcessoBaseRest {

	/**
	 * Construtor padrão.
	 */
	public TramitacaoProcessoDocumentoRest() {
		// Passes this class's simple name as the identifier the base REST class uses.
		super("TramitacaoProcessoDocumentoRest");
	}

	/**
	 * Cadastrar um novo documento vinculado a um processo específico.
	 * 
	 * Serviço REST: POST "/documentos/{chaveAcesso}"
	 * 
	 * @param documento Dados do documento informado pelo solicitante.
	 * @param arquivo Arquivo do documento.
	 * @return Dados do documento cadastrado.
	 */
	@AcessoPublico
	@PostMapping("/documentos/{chaveAcesso}")
	public DocumentoRetornoVO cadastrarDocumento(@PathVariable("chaveAcesso") UUID chaveAcesso,
			@RequestPart DocumentoVO documento, @RequestPart(value = "arquivo") MultipartFile arquivo) {
		// Multipart request: the "documento" part carries the DocumentoVO and the "arquivo" part
		// the file, and both are required by default. A new controller is built per request, so no
		// state is shared between calls.
		return new DocumentoControlador().cadastrar(chaveAcesso, documento, arquivo);
	}

	/**
	 * Retornar o documento vinculado a um processo a partir de um identificador do documento.
	 * 
	 * Serviço REST: GET "/documentos/{chaveAcesso}/{idDocumento}"
	 * 
	 * @return Dados do documento o qual deseja recuperar informações.
	 */
	@AcessoPublico
	@GetMapping("/documentos/{chaveAcesso}/{idDocumento}")
	public DocumentoRetornoVO buscarDocumento(@PathVariable("chaveAcesso") UUID chaveAcesso, @PathVariable("idDocumento") UUID idDocumento) {
		// Spring rejects a chaveAcesso or idDocumento that is not a valid UUID before this method
		// runs.
		return new DocumentoControlador().buscarDocumento(chaveAcesso, idDocumento);
	}

	/**
	 * Cadastrar um documento que já está presente no repositório de arquivos para vinculo em um processo especifico.
	 * 
	 */
	@AcessoPublico
	@PutMapping("/documentos/{chaveAcesso}")
	public DocumentoRetornoVO cadastrarDocumento(@PathVariable("chaveAcesso") UUID chaveAcesso, @RequestBody DocumentoVO documento) {
		// Same path as the POST, but with a plain JSON body and no file part. The HTTP method
		// alone picks which overload handles the request.
		return new DocumentoControlador().cadastrar(chaveAcesso, documento);
	}

}
