/*
 * Holds one signature as displayed in a generated report; Assinatura.gerarJasperPDF receives a
 * list of these. It is filled from a document signature, a process attachment signature, an
 * external system's signature detail, or a substitution history record. Each path sets the display
 * date and a sentence describing the signature. In the two model constructors and fromHistorico, a
 * non-null assinatura value marks the signature as QUALIFICADA and its absence as AVANCADA. Lombok
 * generates the accessors, a builder and an all-arguments constructor.
 */
package br.com.seltebex.tramitacaoprocesso.controller;

import br.com.seltebex.tramitacaoprocesso.dto.assinatura.AssinaturaSistemaExternoDetalheDTO;
import br.com.seltebex.tramitacaoprocesso.model.documento.DocumentoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.substituicaoanexohistorico.SubstituicaoAnexoHistoricoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static br.com.seltebex.tramitacaoprocesso.controller.Assinatura.ASSINATURA_AVANCADA_LEI;
import static br.com.seltebex.tramitacaoprocesso.controller.TipoAssinatura.AVANCADA;
import static br.com.seltebex.tramitacaoprocesso.controller.TipoAssinatura.QUALIFICADA;
import static br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate.getAgoraTimestamp;
import static java.lang.Boolean.TRUE;

@Data
@Builder
@AllArgsConstructor
public class AssinaturaVO {
    /**
     * The same pattern is used for assinadoEm and inside the dadosAssinatura sentence, so both
     * show the same time format.
     */
    private static final String DATA_HORA = "dd/MM/yyyy HH:mm:ss";

    /**
     * A new SimpleDateFormat is created on each call because instances of that class are not
     * thread-safe.
     */
    private static String formatarDataHora(final Date data) {
        return new SimpleDateFormat(DATA_HORA).format(data);
    }

    private String nomeAssinador;
    private String cpfAssinador;
    private String assinadoEm;
    private String dadosAssinatura;
    private String hashAnexoAssinado;
    private TipoAssinatura tipoAssinatura;
    private ArtigoDecretoVO decreto;
    private String emissor;
    private boolean assinanteExterno;

    public AssinaturaVO() {
    }

    public AssinaturaVO(final DocumentoAssinaturaModel assinado) {
        // A missing signing date falls back to the current timestamp, so the display date and the
        // sentence are always filled.
        final Timestamp dataAssinatura = assinado.getDataAssinatura() != null ? assinado.getDataAssinatura() : getAgoraTimestamp();
        // The name is stored in upper case, and a missing signer becomes an empty string rather
        // than null.
        this.nomeAssinador = (assinado.getAssinante() != null) ? assinado.getAssinante().toUpperCase() : "";
        this.assinadoEm = formatarDataHora(dataAssinatura);
        // The qualified or advanced wording depends only on whether an assinatura value is
        // present, matching the tipoAssinatura choice below.
        this.dadosAssinatura = this.getDadosAssinatura(this.nomeAssinador, dataAssinatura, assinado.getAssinatura() != null);
        this.hashAnexoAssinado = assinado.getHashAnexoAssinado();
        // The signer counts as external only when a person is linked and its flag is exactly TRUE;
        // null counts as false.
        this.assinanteExterno = assinado.getPessoa() != null && TRUE.equals(assinado.getPessoa().getExterno());
        // A qualified signature keeps the issuer and no decree. An advanced one keeps the decree
        // when present and leaves emissor null.
        if (assinado.getAssinatura() != null) {
            this.tipoAssinatura = QUALIFICADA;
            this.emissor = assinado.getEmissor();
        } else {
            this.tipoAssinatura = AVANCADA;
            if (assinado.getArtigoDecretoAssinatura() != null) {
                this.decreto = new ArtigoDecretoVO(assinado.getArtigoDecretoAssinatura());
            }
        }
    }

    /**
     * Mirrors the document constructor but takes the date from getDataCriacao and reads the signer
     * from getAssinador. assinanteExterno stays false and cpfAssinador stays null.
     */
    public AssinaturaVO(final ProcessoAnexoAssinaturaModel assinado) {
        final Timestamp dataAssinatura = assinado.getDataCriacao() != null ? assinado.getDataCriacao() : getAgoraTimestamp();
        this.nomeAssinador = (assinado.getAssinador() != null) ? assinado.getAssinador().toUpperCase() : "";
        this.assinadoEm = formatarDataHora(dataAssinatura);
        this.dadosAssinatura = getDadosAssinatura(this.nomeAssinador, dataAssinatura, assinado.getAssinatura() != null);
        this.hashAnexoAssinado = assinado.getHashAnexoAssinado();
        if (assinado.getAssinatura() != null) {
            this.tipoAssinatura = QUALIFICADA;
            this.emissor = assinado.getEmissor();
        } else {
            this.tipoAssinatura = AVANCADA;
            if (assinado.getArtigoDecretoAssinatura() != null) {
                this.decreto = new ArtigoDecretoVO(assinado.getArtigoDecretoAssinatura());
            }
        }
    }

    /**
     * A null list throws. Stream.toList returns an unmodifiable list.
     */
    public static List<AssinaturaVO> from(final List<AssinaturaSistemaExternoDetalheDTO> dadosLista) {
        return dadosLista.stream()
                .map(AssinaturaVO::new)
                .toList();
    }

    /**
     * The sentence always uses the qualified wording whatever tipoAssinatura the DTO carries, and
     * the decree is always the fixed law text. The hash, issuer and CPF stay null.
     */
    public AssinaturaVO(final AssinaturaSistemaExternoDetalheDTO dados) {
        this.nomeAssinador = dados.getNome();
        this.assinadoEm = TreatDate.getDataEHora(dados.getAssinadoEm());
        this.dadosAssinatura = this.getDadosAssinatura(nomeAssinador, dados.getAssinadoEm(), true);
        this.tipoAssinatura = dados.getTipoAssinatura();
        this.decreto = new ArtigoDecretoVO(ASSINATURA_AVANCADA_LEI);
    }

    private String getDadosAssinatura(final String assinador, final Date dataAssinatura, final boolean assinadoComCertificado) {
        final String descricao;
        if (assinadoComCertificado) {
            descricao = "Assinatura qualificada realizada por: " + assinador + " em " + TreatDate.getDate(dataAssinatura, DATA_HORA) + ".";
        } else {
            descricao = "Assinatura avançada realizada por: " + assinador + " em " + TreatDate.getDate(dataAssinatura, DATA_HORA) + ".";
        }
        return descricao;
    }

    /**
     * Built through setters rather than a constructor. Unlike the model constructors, the issuer
     * is copied for both signature types, no decree is ever set, and the CPF comes from the
     * caller.
     */
    public static AssinaturaVO fromHistorico(final SubstituicaoAnexoHistoricoAssinaturaModel model, final String cpfAssinador) {
        final AssinaturaVO vo = new AssinaturaVO();
        final SimpleDateFormat format = new SimpleDateFormat(DATA_HORA);
        final Timestamp dataAssinatura = model.getDataCriacao() != null ? model.getDataCriacao() : getAgoraTimestamp();
        vo.setNomeAssinador(model.getAssinador() != null ? model.getAssinador().toUpperCase() : "");
        vo.setCpfAssinador(cpfAssinador);
        vo.setAssinadoEm(format.format(dataAssinatura));
        vo.setDadosAssinatura(vo.getDadosAssinatura(vo.getNomeAssinador(), dataAssinatura, model.getAssinatura() != null));
        vo.setHashAnexoAssinado(model.getHashAnexoAssinado());
        vo.setEmissor(model.getEmissor());
        if (model.getAssinatura() != null) {
            vo.setTipoAssinatura(QUALIFICADA);
        } else {
            vo.setTipoAssinatura(AVANCADA);
        }
        return vo;
    }

    /**
     * Overloads the generated String setter so callers can rebuild the sentence from a name, a
     * date and the certificate flag.
     */
    public void setDadosAssinatura(final String assinador, final Date dataAssinatura, final boolean assinadoComCertificado) {
        this.dadosAssinatura = getDadosAssinatura(assinador, dataAssinatura, assinadoComCertificado);
    }
}
