/*
 * Serves the system parameter record and related settings under /parametro: the main form, its
 * access key, backup generation, listing and download, attachment limits, and flags for routing
 * between entities and urgency justification. Every handler except the weekday list creates a new
 * ParametroControlador from the inherited sessaoJwt and returns its answer. The weekday list comes
 * from DiasDaSemana. Most routes require a permission level, but requer-justificativa-urgencia,
 * tamanho-anexo and limites-anexo are marked @AcessoPublico. The buscar-artigo-decreto-vigente and
 * tamanho-anexo routes pass a literal null argument to their controller methods.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.DownloadVO;
import br.com.seltebex.tramitacaoprocesso.controller.documento.AnexoLimitesVO;
import br.com.seltebex.tramitacaoprocesso.controller.parametro.ParametroControlador;
import br.com.seltebex.tramitacaoprocesso.controller.parametro.ParametroFormulario;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.DiasDaSemana;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.List;
import java.util.UUID;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/parametro")
public class TramitacaoProcessoParametroRest extends TramitacaoProcessoBaseRest{

	public TramitacaoProcessoParametroRest() {
		super(TramitacaoProcessoParametroRest.class.getSimpleName());
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping
	public ParametroFormulario buscar() {
		// This GET takes no id, so the client never names a parameter record and the choice is
		// left to the controller's buscar.
		return new ParametroControlador(this.sessaoJwt).buscar();
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
	@PostMapping
	public EsMensagens cadastrar(@RequestBody final ParametroFormulario formulario) {
		// Creating requires the full permission level, while atualizar accepts only
		// LOGADO_PODE_LER_ALTERAR.
		return new ParametroControlador(this.sessaoJwt).cadastrar(formulario);
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
	@PutMapping("/{id}")
	public EsMensagens atualizar(@PathVariable("id") final UUID idParametro, @RequestBody final ParametroFormulario formulario) {
		// The UUID comes from the path and is converted before the call, so a malformed id never
		// reaches the controller. The form itself is deserialized from the JSON body.
		return new ParametroControlador(this.sessaoJwt).atualizar(idParametro, formulario);
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
	@PutMapping("/alterar-chave")
	public ParametroFormulario alterarChave() {
		// This PUT takes no body and no id. The controller's atualizarChaveAcesso does the work,
		// and the whole updated ParametroFormulario comes back instead of a message list.
		return new ParametroControlador(this.sessaoJwt).atualizarChaveAcesso();
	}
	
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/listar-dia-semana")
	public List<OpcaoParaSelect> listarDiaDaSemana(){
		return DiasDaSemana.getOpcoes();
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/mostrar-configuracao-backup")
	public boolean mostrarConfiguracaobBackup() {
		// The controller's boolean is returned as the bare response body, and no input is read.
		return new ParametroControlador(this.sessaoJwt).mostrarConfiguracaoBkp();
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/buscar-artigo-decreto-vigente")
	public ArtigoDecretoAssinaturaModel buscarArtigoDecretoAssinaturaVigente() {
		// buscarArtigoDecretoAssinaturaVigente is called with a literal null argument, so what
		// null selects is decided inside the controller.
		return new ParametroControlador(this.sessaoJwt).buscarArtigoDecretoAssinaturaVigente(null);
	}
	
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
	@PostMapping("/gerar-backup")
	public EsMensagens gerarBackup() {
		// A POST with no body. The controller performs the backup and reports the outcome as
		// messages.
		return new ParametroControlador(this.sessaoJwt).gerarBackup();
	}
	
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/listar-backup")
	public List<String> listarBackup(){
		// The controller's list of strings is returned as a JSON array.
		return new ParametroControlador(this.sessaoJwt).listarBackup();
	}
	
	/**
	 * Rota que verifica se requer justificativa por ser urgente
	 * 
	 * @param idCliente
	 * @return
	 */
	@AcessoPublico
	@GetMapping("/requer-justificativa-urgencia")
	public boolean requerJustificativaUrgencia(@RequestParam(required = false) UUID idCliente) {
		// This route is public. idCliente is optional: when the query omits it, Spring passes
		// null, and the controller receives that null. A value that is not a UUID fails conversion
		// before the call.
		return new ParametroControlador(this.sessaoJwt).requerJustificativaUrgencia(idCliente);
	}
	
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/download-backup")
	public DownloadVO downloadBackup(final String nomeArquivo) {
		// nomeArquivo is an unannotated query parameter, so it is optional and null when absent.
		// It reaches the controller exactly as sent.
		return new ParametroControlador(this.sessaoJwt).downloadBackup(nomeArquivo);
	}
	
	
	@AcessoPublico
	@GetMapping("/tamanho-anexo")
	public Integer tamanhoAnexo() {
		// This public route calls buscarTamanhoAnexo with a literal null argument and returns the
		// Integer it gives.
		return new ParametroControlador(this.sessaoJwt).buscarTamanhoAnexo(null);
	}
	
	@RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
	@GetMapping("/tramita-entre-entidades")
	public boolean tramitaEntreEntidades() {
		// Unlike the attachment routes around it, this one requires a logged-in user with read
		// permission.
		return new ParametroControlador(this.sessaoJwt).tramitaEntreEntidades();
	}
	
	/**
	 * Carrega os valores dos limites dos anexos
	 * 
	 * @return
	 */
	@AcessoPublico
	@GetMapping("/limites-anexo")
	public AnexoLimitesVO buscarLimitesAnexo() {
		// This public route returns the AnexoLimitesVO built by the controller, rather than the
		// single Integer from tamanho-anexo.
		return new ParametroControlador(this.sessaoJwt).buscarLimitesAnexo();
	}

}
