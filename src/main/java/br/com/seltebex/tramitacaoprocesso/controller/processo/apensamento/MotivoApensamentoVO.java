/*
 * Moves one attachment reason between the persisted model and the form. The constructor reads a
 * MotivoApensamentoModel and turns its three dates into display strings.
 * popularMotivoAtravesDoFormulario goes the other way, but writes back only the fields the form is
 * allowed to edit.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.apensamento;

import br.com.seltebex.tramitacaoprocesso.model.processo.MotivoApensamentoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.VinculoApensamento;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.text.SimpleDateFormat;
import java.util.UUID;

@Data
@NoArgsConstructor
public class MotivoApensamentoVO {

    private UUID idMotivoApensamento;
    private UUID idProcessoApensado;
    private UUID idProcessoPrincipal;
    private String motivo;
    private VinculoApensamento vinculo;
    private UUID idUsuarioCriador;
    private String dataCriacao;
    private UUID idUsuarioAtualizador;
    private String dataAtualizacao;
    private String usuarioCriador;
    private String dataApensamento;
    /**
     * The model must have a non-null processoApensado, because only its id is read from it.
     */
    public MotivoApensamentoVO(MotivoApensamentoModel motivoApesamentoModel){
        this.idMotivoApensamento = motivoApesamentoModel.getIdMotivoApensamento();
        this.idProcessoApensado = motivoApesamentoModel.getProcessoApensado().getIdProcesso();
        this.idProcessoPrincipal = motivoApesamentoModel.getIdProcessoPrincipal();
        this.motivo = motivoApesamentoModel.getMotivo();
        this.vinculo = motivoApesamentoModel.getVinculo();
        this.idUsuarioCriador = motivoApesamentoModel.getIdUsuarioCriador();
        this.idUsuarioAtualizador = motivoApesamentoModel.getIdUsuarioAtualizador();
        // Each date is formatted as day/month/four-digit year followed by 24-hour time with
        // seconds. The strings are for display only and are never parsed back into the model.
        this.dataCriacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(motivoApesamentoModel.getDataCriacao());
        this.dataAtualizacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(motivoApesamentoModel.getDataAtualizacao());
        this.dataApensamento = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(motivoApesamentoModel.getDataApensamento());
    }

    /**
     * Mutates and returns the model that is passed in. It sets the id, the reason, the link type,
     * and an attached process that is a bare ProcessoModel carrying only its id. It leaves the
     * main process id, the user ids and all the dates on the model unchanged.
     */
    public MotivoApensamentoModel popularMotivoAtravesDoFormulario(MotivoApensamentoModel motivoApensamentoModel) {
        motivoApensamentoModel.setIdMotivoApensamento(this.idMotivoApensamento);
        ProcessoModel processoApensado = new ProcessoModel();
        processoApensado.setIdProcesso(this.idProcessoApensado);
        motivoApensamentoModel.setProcessoApensado(processoApensado);
        motivoApensamentoModel.setMotivo(this.motivo);
        motivoApensamentoModel.setVinculo(this.vinculo);
        return motivoApensamentoModel;
    }
}
