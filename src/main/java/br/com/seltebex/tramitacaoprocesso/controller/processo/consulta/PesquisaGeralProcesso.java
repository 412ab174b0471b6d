/*
 * Holds the criteria of a general process search as one mutable object, with Lombok generating its
 * accessors, equals, hashCode and toString.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta;

import br.com.seltebex.tramitacaoprocesso.model.processo.OrigemProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;
import lombok.Data;

import java.util.Date;
import java.util.List;
import java.util.UUID;

@Data
public class PesquisaGeralProcesso {
    private UUID idCliente;
    private UUID idTipoFluxoProcesso;
    /**
     * These numeric fields use the Integer wrapper, so unlike the flags below they can be left
     * null.
     */
    private Integer numeroProcesso;
    private Integer exercicioDe;
    private Integer exercicioAte;
    private String cpfCnpj;
    private UUID idLocalTramitacao;
    private Date dataCriacaoInicio;
    private Date dataCriacaoFinal;
    private Date dataTramitacaoInicio;
    private Date dataTramitacaoFinal;
    private Date dataPrevisaoInicio;
    private Date dataPrevisaoFinal;
    private String nomeRequerente;
    private Integer autorOcorrencia;
    private String fase;
    private UUID idEtapaProcesso;
    private String descricaoProcesso;
    private String descricaoFormulario;
    private List<SituacaoProcesso> situacoes;
    /**
     * The flags are primitive booleans, so unlike the object-typed fields they start as false and
     * can never be null.
     */
    private boolean verificarUltimaOcorrencia;
    private OrigemProcesso origemProcesso;
    private boolean listarMeusProcessos;
    private boolean listarProcessosAtrasados;
    private TipoCaracteristica tipoCaracteristica;
    private UUID idModeloFormulario;
    private boolean listarProcessosTramitadosNaWeb;
}
