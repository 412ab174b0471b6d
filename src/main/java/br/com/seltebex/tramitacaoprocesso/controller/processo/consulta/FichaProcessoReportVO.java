/*
 * Turns a process and its main requester into the texts and dates that a process report fills in.
 * Lombok supplies the accessors, equality and the no-argument constructor. The two-argument
 * constructor picks the title from the finished flag and joins code and year. When partial secrecy
 * is set, it masks requester, document and contact; otherwise it takes them from the requester, or
 * from the requesting place, and builds the contact line through obterContato. obterOcorrencias
 * maps occurrence models into row objects and returns the list without storing it in the
 * ocorrencias field.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.utils.ordenacao.Ordenador;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class FichaProcessoReportVO {
    private String dsTitulo;
    private String dsProcesso;
    private Date data;
    private String situacao;
    private String requerente;
    private String documento;
    private String contato;
    private String assunto;
    private String descricao;
    private String versaoSistema;
    private String operadorLogado;
    /**
     * The attachment flags, paths, dates and codes below are not filled by the constructor and
     * stay null until a setter is called.
     */
    private Boolean permiteAnexo;
    private Boolean exigeAssinaturaAnexo;
    private String caminhoLogoEntidade;
    private String caminhoJasperOcorrencia;
    private String caminhoJasperOcorrenciaAnexo;
    private Date dtAtual;
    private String urlConsultaAnexo;
    private String cdAutenticacao;

    private List<FichaProcessoOcorrenciaReportVO> ocorrencias;
    /**
     * Each element holds the raw bytes of one attachment.
     */
    private Collection<byte[]> anexos;

    public FichaProcessoReportVO(ProcessoModel processo, ProcessoRequerenteModel requerentePrincipal) {
	if (SimNao.S.equals(processo.getFinalizado())) {
	    dsTitulo = "Comprovante de Conclusão de Processo";
	} else {
	    dsTitulo = "Tramitação de Processo";
	}
	// Code and year joined by a slash, for example codigo 15 and exercicio 7 give "15/7".
	dsProcesso = processo.getCodigo() + "/" + processo.getExercicio();
	data = processo.getDataCriacao();
	situacao = processo.getSituacao().getDescricao();
	assunto = processo.getTipoProcesso().getTipoProcesso();
	// A null description becomes an empty string.
	descricao = (processo.getDescricaoProcesso() == null) ? "" : processo.getDescricaoProcesso();

	contato = "";
	// Boolean.TRUE.equals treats a null flag as not secret, so only an explicit true masks the
	// fields.
	if (Boolean.TRUE.equals(processo.getSigiloParcial())) {
	    requerente = "(solicitado SIGILO) ";
	    contato = "(solicitado SIGILO) ";
	    documento = "(Solicitado SIGILO) ";
	} else {
	    if (requerentePrincipal != null) {
		requerente = (requerentePrincipal.getNome() == null ? "" : requerentePrincipal.getNome());
		documento = (requerentePrincipal.getCpfCnpj() == null ? "" : requerentePrincipal.getCpfCnpj());
	    } else {
		requerente = (processo.getLocalRequisicao().getNome() == null ? ""
		        : processo.getLocalRequisicao().getNome());
		documento = "";
	    }
	    contato = obterContato(processo);
	}
    }

    /**
     * Concatenates name, phone, mobile and email, skipping null or empty parts. For example, a
     * null name, phone "123" and mobile "456" give " - Tel: 123 - Cel: 456", which is returned as
     * "Tel: 123 - Cel: 456".
     */
    private String obterContato(ProcessoModel processo) {
	String dsContado = "";
	dsContado += (processo.getNomeProcesso() == null) ? "" : processo.getNomeProcesso();
	if ((processo.getTelefoneProcesso() != null) && (!processo.getTelefoneProcesso().isEmpty())) {
	    dsContado += " - Tel: " + processo.getTelefoneProcesso();
	}
	if ((processo.getCelularProcesso() != null) && (!processo.getCelularProcesso().isEmpty())) {
	    dsContado += " - Cel: " + processo.getCelularProcesso();
	}

	if ((processo.getEmailProcesso() != null) && (!processo.getEmailProcesso().isEmpty())) {
	    dsContado += " - " + processo.getEmailProcesso();
	}
	// A null or empty name leaves a leading separator before the first appended part; it is dropped.
	return dsContado.startsWith(" - ") ? dsContado.substring(3) : dsContado;
    }

    /**
     * A null list gives null and an empty list gives an empty list. Rows come out sorted
     * descending by the "codigo" property.
     */
    public List<FichaProcessoOcorrenciaReportVO> obterOcorrencias(List<ProcessoOcorrenciaModel> ocorrencias) {
	if (ocorrencias == null) {
	    return null;
	}
	List<FichaProcessoOcorrenciaReportVO> ocorrenciasDoProcesso = new ArrayList<>();

	for (ProcessoOcorrenciaModel ocorrencia : Ordenador.ordenarDesc(ocorrencias, new String[] { "codigo" })) {
	    ocorrenciasDoProcesso.add(new FichaProcessoOcorrenciaReportVO(ocorrencia));
	}
	return ocorrenciasDoProcesso;
    }

}
