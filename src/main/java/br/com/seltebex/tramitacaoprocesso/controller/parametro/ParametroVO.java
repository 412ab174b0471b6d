/*
 * Carries the system parameter settings between the persistence model and a form, in both
 * directions. The constructor copies a ParametroModel into this object and turns the file size
 * limit and the creation and update timestamps into text. popularParametroModelAtravesDoFormulario
 * writes the form values back onto a model the caller passes in. On the way back it parses the
 * size, turns null flags into false for some settings, and turns blank text into null. Lombok
 * generates the accessors, equals, hashCode, toString and a no-argument constructor.
 */
package br.com.seltebex.tramitacaoprocesso.controller.parametro;

import br.com.seltebex.tramitacaoprocesso.model.comum.DiasDaSemana;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ParametroVO {

	private UUID id;
	/**
	 * Kept as text. The write-back parses it and stores null when it is missing or not an integer:
	 * "10" becomes 10, while "10MB" and " 10" both become null.
	 */
	private String tamanhoMaximoArquivo;
	private Boolean aceiteEletronico;
	private Boolean aberturaWeb;
	private String mensagemEsqueciProcesso;
	private UUID chaveDeAcesso;
	private String diretorioArquivo;
	/**
	 * These strings are for display only. The write-back does not copy them to the model, and it
	 * does not copy the user fields, id, access key or last backup time either.
	 */
	private String dataCriacao;
	private String dataAtualizacao;
	private String usuarioCriador;
	private String usuarioAtualizador;
	private Boolean permiteAcessoSuplenteMesaVirtual;
	private Boolean justificarUrgencia;
	private String localBackup;
	private Timestamp dataUltimoBackup;
	private DiasDaSemana diaBackup;
	private Boolean permiteSigiloParcial;
	private String artigoDecretoAssinatura;
	private Boolean obrigaLoginCidadao;
	private Boolean regraVisualizacaoFiscal;
	private Boolean tramitaEntreEntidades;
	private Boolean possuiModulo156;
	private Boolean imprimirFichaAgruparPorOcorrencia;
	private Integer quantidadeArquivosSimultaneosUpload;
	private Integer prazoEmDiasParaRequerenteExternoTramitar;

	/**
	 * The creation date is formatted without a null check, so the model must carry one. The update
	 * date and the size limit are optional and stay null when absent.
	 */
	public ParametroVO(ParametroModel parametro) {
		this.id = parametro.getIdParametro();
		if (parametro.getTamanhoMaximoArquivo() != null) {
			this.tamanhoMaximoArquivo = parametro.getTamanhoMaximoArquivo().toString();
		}
		this.aceiteEletronico = parametro.getAceiteEletronico();
		this.aberturaWeb = parametro.getAberturaWeb();
		this.mensagemEsqueciProcesso = parametro.getMensagemEsqueciProcesso();
		this.chaveDeAcesso = parametro.getChaveDeAcesso();
		this.diretorioArquivo = parametro.getDiretorioArquivo();
		// The pattern gives zero-padded day, month, 24-hour time and seconds.
		this.dataCriacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(parametro.getDataCriacao());
		this.localBackup = parametro.getLocalBackup();
		this.dataUltimoBackup = parametro.getDataUltimoBackup();
		this.diaBackup = parametro.getDiaBackup();
		this.obrigaLoginCidadao = parametro.getObrigaLoginCidadao();
		if (parametro.getDataAtualizacao() != null) {
			this.dataAtualizacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(parametro.getDataAtualizacao());
		}

		this.permiteAcessoSuplenteMesaVirtual = parametro.getPermiteAcessoSuplenteMesaVirtual();
		this.justificarUrgencia = parametro.getJustificarUrgencia();
		this.permiteSigiloParcial = parametro.getPermiteSigiloParcial();
		this.regraVisualizacaoFiscal = parametro.getRegraVisualicaoFiscal();
		this.tramitaEntreEntidades = parametro.getTramitaEntreEntidades();
		this.possuiModulo156 = parametro.getPossuiModulo156();
		this.imprimirFichaAgruparPorOcorrencia = parametro.getImprimirFichaAgruparPorOcorrencia();
		this.quantidadeArquivosSimultaneosUpload = parametro.getQuantidadeArquivosSimultaneosUpload();
		this.prazoEmDiasParaRequerenteExternoTramitar = parametro.getPrazoRequerenteExternoTramitar();
	}

	/**
	 * Changes and returns the same instance it receives, so model fields with no counterpart here
	 * keep their current values.
	 */
	public ParametroModel popularParametroModelAtravesDoFormulario(ParametroModel parametro) {
		if(tamanhoMaximoArquivo != null) {
			try {
				parametro.setTamanhoMaximoArquivo(Integer.parseInt(tamanhoMaximoArquivo));
			} catch (NumberFormatException e) {
				parametro.setTamanhoMaximoArquivo(null);
			}
		} else {
			parametro.setTamanhoMaximoArquivo(null);
		}
		// Null becomes false only for these five flags. justificarUrgencia, obrigaLoginCidadao,
		// regraVisualizacaoFiscal, tramitaEntreEntidades and imprimirFichaAgruparPorOcorrencia
		// pass through unchanged and may stay null.
		parametro.setAceiteEletronico(aceiteEletronico != null ? aceiteEletronico : false);
		parametro.setAberturaWeb(aberturaWeb != null ? aberturaWeb : false);
		// Text made only of whitespace is stored as null. Any other text is kept untrimmed.
		parametro.setMensagemEsqueciProcesso(mensagemEsqueciProcesso != null && !mensagemEsqueciProcesso.isBlank() ? mensagemEsqueciProcesso : null );
		parametro.setDiretorioArquivo(diretorioArquivo != null && !diretorioArquivo.isBlank() ? diretorioArquivo : null);
		parametro.setPermiteAcessoSuplenteMesaVirtual(permiteAcessoSuplenteMesaVirtual != null ? permiteAcessoSuplenteMesaVirtual : false);
		parametro.setJustificarUrgencia(justificarUrgencia);
		// Unlike the message and directory, a nonblank backup location is trimmed, so "  /bkp " is
		// stored as "/bkp".
		if(localBackup != null && !localBackup.isBlank()) {
			parametro.setLocalBackup(localBackup.trim());
		} else {
			parametro.setLocalBackup(null);
		}
		parametro.setObrigaLoginCidadao(obrigaLoginCidadao);
		if(diaBackup != null) {
			parametro.setDiaBackup(diaBackup);
		} else {
			parametro.setDiaBackup(null);
		}
		parametro.setPermiteSigiloParcial(permiteSigiloParcial != null ? permiteSigiloParcial : false);
		parametro.setRegraVisualicaoFiscal(getRegraVisualizacaoFiscal());
		parametro.setTramitaEntreEntidades(getTramitaEntreEntidades());
		parametro.setPossuiModulo156(possuiModulo156 != null ? possuiModulo156 : false);
		parametro.setImprimirFichaAgruparPorOcorrencia(getImprimirFichaAgruparPorOcorrencia());
		// Both integers are copied as they are, including null, with no range check.
		parametro.setQuantidadeArquivosSimultaneosUpload(getQuantidadeArquivosSimultaneosUpload());
		parametro.setPrazoRequerenteExternoTramitar(getPrazoEmDiasParaRequerenteExternoTramitar());
		return parametro;
	}
}
